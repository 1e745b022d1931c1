/*
 * Carries a numeric result code and a message, where any code of zero or above counts as success.
 */
package com.daldavel.module.hiveiap;

public class HiveIAPResult {
    int mResultCode;
    String mResultMsg;

    public HiveIAPResult(int resultCode, String resultMsg) {
        this.mResultCode = resultCode;
        this.mResultMsg = resultMsg;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getResultMsg() {
        return mResultMsg;
    }
    
    public boolean isSuccess() {
        // For example 0 is a success and -1001 a failure.
        return mResultCode >= 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "HiveIAPResult Info : (ResultCode : " + mResultCode + ", ResultMsg : " + mResultMsg + ")";
    }
}
