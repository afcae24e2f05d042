package com.linecorp.linesdk.auth;

/*
 * Stand-in for the LINE SDK's LineLoginResult, not the real one. A SUCCESS result has credential
 * and profile; any other result has error data.
 */

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {

    private final LineApiResponseCode mResponseCode;
    private final LineCredential mLineCredential;
    private final LineProfile mLineProfile;
    private final LineApiError mErrorData;

    LineLoginResult(LineApiResponseCode responseCode, LineCredential lineCredential,
            LineProfile lineProfile, LineApiError errorData) {
        mResponseCode = responseCode;
        mLineCredential = lineCredential;
        mLineProfile = lineProfile;
        mErrorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return mResponseCode;
    }

    public LineCredential getLineCredential() {
        return mLineCredential;
    }

    public LineProfile getLineProfile() {
        return mLineProfile;
    }

    public LineApiError getErrorData() {
        return mErrorData;
    }
}
