package com.google.android.gms.auth.api.signin;

/*
 * Stand-in for Google Sign-In's GoogleSignInClient, not the real one. It does not sign in: its
 * intent (action "com.google.android.gms.auth.GOOGLE_SIGN_IN", string extra "server_client_id")
 * is the sign-in screen the caller starts for a result.
 */

import android.content.Intent;

public class GoogleSignInClient {

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.putExtra("server_client_id", mOptions.mServerClientId);
        return intent;
    }
}
