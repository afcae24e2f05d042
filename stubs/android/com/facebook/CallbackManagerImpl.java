package com.facebook;

/*
 * Stand-in for the Facebook SDK's callback manager, not the real one. For the request code
 * LoginManager.REQUEST_CODE it reads the login screen's result: RESULT_CANCELED cancels;
 * RESULT_OK reads the string extras "access_token", "user_id", "application_id" (all non-empty
 * for a success) and "error" (an error message).
 */

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public final class CallbackManagerImpl implements CallbackManager {

    private FacebookCallback<LoginResult> mLoginCallback;

    CallbackManagerImpl() {
    }

    /** Kept by LoginManager.registerCallback for the login request code. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        mLoginCallback = callback;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || mLoginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            mLoginCallback.onCancel();
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            mLoginCallback.onError(new FacebookException("login failed, result " + resultCode));
            return true;
        }
        String token = data.getStringExtra("access_token");
        String userId = data.getStringExtra("user_id");
        String applicationId = data.getStringExtra("application_id");
        if (data.getStringExtra("error") != null) {
            mLoginCallback.onError(new FacebookException(data.getStringExtra("error")));
        } else if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(applicationId)) {
            mLoginCallback.onError(new FacebookException("login result is missing fields"));
        } else {
            AccessToken accessToken = new AccessToken(token, applicationId, userId);
            AccessToken.setCurrentAccessToken(accessToken);
            mLoginCallback.onSuccess(new LoginResult(accessToken));
        }
        return true;
    }
}
