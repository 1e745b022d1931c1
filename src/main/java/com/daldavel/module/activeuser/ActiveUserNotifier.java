package com.daldavel.module.activeuser;

/**
 * Told when ActiveUser's start has ended: 0 when the device is known to the server.
 */
public interface ActiveUserNotifier {
	void onActiveUserResult(int error);
}
