package com.facebook.login;

/*
 * Stand-in for the Facebook SDK's LoginResult, not the real one.
 */

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    @Override
    public String toString() {
        return "LoginResult{userId=" + mAccessToken.getUserId() + "}";
    }
}
