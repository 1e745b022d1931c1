package com.daldavel.module.activeuser.useragree;

import android.app.Activity;
import android.os.Bundle;

import com.daldavel.module.activeuser.ActiveUserCheckPermission;
import com.daldavel.module.activeuser.checkpermission.CheckPermission;
import com.daldavel.module.activeuser.checkpermission.CheckPermissionUILayout;
import com.daldavel.module.activeuser.checkpermission.CheckPermissionUILayoutV2;

public class AgreementUIActivity extends Activity {
	private CheckPermissionUILayoutV2 layout;
	private CheckPermissionUILayout olderLayout;
	private boolean older;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		older = CheckPermission.getInstance().getListener() == null
				&& ActiveUserCheckPermission.getInstance().getListener() != null;
		if (older) {
			olderLayout = new CheckPermissionUILayout(this, CheckPermission.getInstance().getCheckPermissionCase(this),
					new CheckPermissionUILayout.OnFinishedListener() {
						public void onFinished() {
							askDenied();
						}
					});
			setContentView(olderLayout);
			return;
		}
		layout = new CheckPermissionUILayoutV2(this, new CheckPermissionUILayoutV2.OnFinishedListener() {
			public void onFinished() {
				askDenied();
			}
		});
	}

	private void askDenied() {
		String[] denied = older ? ActiveUserCheckPermission.getInstance().getDeniedPermissionList(this)
				: CheckPermission.getInstance().getDeniedPermissionList(this);
		if (denied.length == 0)
			done();
		else
			requestPermissions(denied, CheckPermission.CHECK_PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == CheckPermission.CHECK_PERMISSION_REQUEST_CODE)
			done();
	}

	private void done() {
		if (older) {
			if (olderLayout != null)
				olderLayout.release();
			ActiveUserCheckPermission.OnActiveUserCheckPermissionListener listener = ActiveUserCheckPermission.getInstance().getListener();
			if (listener != null)
				listener.onActiveUserCheckPermissionListener();
		} else {
			layout.release();
			CheckPermission.OnActiveUserCheckPermissionListener listener = CheckPermission.getInstance().getListener();
			if (listener != null)
				listener.onActiveUserCheckPermissionListener();
		}
		finish();
	}
}
