package com.daldavel.module.activeuser.useragree;

import android.app.Activity;
import android.os.Bundle;

import com.daldavel.module.activeuser.checkpermission.CheckPermission;
import com.daldavel.module.activeuser.checkpermission.CheckPermissionUILayoutV2;

/**
 * Hosts the permission check (action CheckPermission.CHECK_PERMISSION_ACTION): it shows why the
 * game needs the permissions, asks for those denied, and tells CheckPermission's listener when done.
 */
public class AgreementUIActivity extends Activity {
	private CheckPermissionUILayoutV2 layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new CheckPermissionUILayoutV2(this, new CheckPermissionUILayoutV2.OnFinishedListener() {
			public void onFinished() {
				String[] denied = CheckPermission.getInstance().getDeniedPermissionList(AgreementUIActivity.this);
				if (denied.length == 0)
					done();
				else
					requestPermissions(denied, CheckPermission.CHECK_PERMISSION_REQUEST_CODE);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == CheckPermission.CHECK_PERMISSION_REQUEST_CODE)
			done();
	}

	private void done() {
		layout.release();
		CheckPermission.OnActiveUserCheckPermissionListener listener = CheckPermission.getInstance().getListener();
		if (listener != null)
			listener.onActiveUserCheckPermissionListener();
		finish();
	}
}
