/*
 * Immutable pair of a response code and a message; only code 0 counts as success, so local
 * negative codes and non-zero service codes are all failures.
 */
package com.dorsator.sdk.pay.iaputil;

/**
 * 一次 IAB 操作的结果：响应码与说明
 */
public class IabResult {
    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
