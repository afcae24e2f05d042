package com.linecorp.linesdk;

/**
 * Stand-in for the LINE SDK's LineProfile, not the real one.
 */
public class LineProfile {

    private final String mUserId;
    private final String mDisplayName;

    public LineProfile(String userId, String displayName) {
        mUserId = userId;
        mDisplayName = displayName;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
