// Stand-in for MBiz's payment screen: no payment is made here, so it closes at once unpaid.
package com.mbizglobal;

import android.app.Activity;
import android.os.Bundle;

public class MoActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		finish();
	}
}
