/*
 * Wraps a numeric result code and message; isSuccess treats any non-negative code as success.
 */
package com.daldavel.module.useracquisition;

public class UAResult {
	
	int mResultCode;
	String mResultMsg;

	public UAResult(int resultCode, String resultMsg) {
		mResultCode = resultCode;
		mResultMsg = resultMsg;
	}
	
	/**
	 * @return int
	 */
	public int getResultCode() {
		return mResultCode;
	}

	/**
	 * @return String
	 */
	public String getResultMsg() {
		return mResultMsg;
	}

	public boolean isSuccess() {
		// For example 0 counts as success, while -1000 and -1009 count as failures.
		return (mResultCode >= 0 ? true : false);
	}

	public boolean isFailure() {
		return (isSuccess() ? false : true);
	}
	
	public String toString() {
		return "UAResult Info : (ResultCode : " + mResultCode + ", ResultMsg : " + mResultMsg + ")"; 
	}
}
