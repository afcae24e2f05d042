package com.linecorp.linesdk;

/**
 * Stand-in for the LINE SDK's LineApiError, not the real one.
 */
public class LineApiError {

    private final String mMessage;

    public LineApiError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "LineApiError{message=" + mMessage + "}";
    }
}
