package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ApiException, not the real one.
 */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mStatusCode;

    public ApiException(int statusCode) {
        super("status " + statusCode);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
