package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken, not the real one. The current token is set by the
 * login result handling in CallbackManagerImpl and cleared by LoginManager.logOut().
 */
public class AccessToken {

    private static volatile AccessToken mCurrentAccessToken;

    private final String mToken;
    private final String mApplicationId;
    private final String mUserId;

    public AccessToken(String token, String applicationId, String userId) {
        mToken = token;
        mApplicationId = applicationId;
        mUserId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return mCurrentAccessToken;
    }

    /** For the stand-in's login code; public because LoginManager is in another package. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        mCurrentAccessToken = accessToken;
    }

    /**
     * Always false in this stub, unlike the Facebook SDK, whose token checks its expiry time.
     */
    public boolean isExpired() {
        return false;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getApplicationId() {
        return mApplicationId;
    }
}
