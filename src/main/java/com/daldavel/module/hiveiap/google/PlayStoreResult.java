package com.daldavel.module.hiveiap.google;

/**
 * The result of a Google Play billing operation: Play's response code (0 ok, 7 item already owned)
 * or one of the helper's own negative codes (-1005 user canceled), with a message.
 */
public class PlayStoreResult {
	int mResponse;
	String mMessage;

	public PlayStoreResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == PlayStoreHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "PlayStoreResult: " + mMessage;
	}
}
