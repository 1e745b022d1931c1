/*
 * Holds the module's log tag, a version string built from its parts, and the Android permissions
 * it lists.
 */
package com.daldavel.module;

import com.daldavel.module.util.VersionEx;

public interface C2SModuleConstants {
	String TAG = "C2SModule";
	
	int VERSION_MAJOR = 1;
	int VERSION_MINOR = 16;
	int VERSION_BUILD = 4;
	String STATUS = null;
	int REVISION = 0;
	String Version = new VersionEx(VERSION_MAJOR, VERSION_MINOR, VERSION_BUILD, STATUS, REVISION).toString();

	String[] PERMISSION = new String[] {
		"android.permission.INTERNET",
	};
}
