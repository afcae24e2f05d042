package com.lannotro.wydsf.sdk.googleutil;

/**
 * Stand-in for the Google Play billing helper's IabResult, not the real one: a response code
 * (0 is success) and a message.
 */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    /**
     * The message is kept as given; the public class appends the response's description.
     */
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
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult{response=" + mResponse + ", message=" + mMessage + "}";
    }
}
