package com.linecorp.linesdk;

/**
 * Stand-in for the LINE SDK's LineCredential, not the real one.
 */
public class LineCredential {

    private final LineAccessToken mAccessToken;

    public LineCredential(LineAccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return mAccessToken;
    }
}
