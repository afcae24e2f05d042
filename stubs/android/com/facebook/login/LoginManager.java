package com.facebook.login;

/*
 * Stand-in for the Facebook SDK's LoginManager, not the real one. It does not sign in: it starts
 * the login screen (action "com.facebook.login.LOGIN", string-array-list extra "permissions") for
 * REQUEST_CODE; CallbackManagerImpl reads the result.
 */

import android.app.Fragment;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final int REQUEST_CODE = 7301;

    private static final LoginManager mInstance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return mInstance;
    }

    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).setLoginCallback(callback);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.login.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
