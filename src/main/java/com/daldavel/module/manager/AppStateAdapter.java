package com.daldavel.module.manager;

import android.content.Intent;

public abstract class AppStateAdapter {
	public void onActivityStarted() {}
	public void onActivityRestarted() {}
	public void onActivityResumed() {}
	public void onActivityPaused() {}
	public void onActivityStopped() {}
	public void onActivityDestroyed() {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public void onNewIntent(Intent intent) {}
	public void onWindowFocusChanged(boolean hasFocus) {}
}
