package com.daldavel.module.activeuser.useragree;

/**
 * Told when the player has answered the user agreement: 0 when agreed.
 */
public interface UserAgreeNotifier {
	void onUserAgreeResult(int error);
}
