package com.google.android.gms.auth.api.signin;

/*
 * Stand-in for Google Sign-In's GoogleSignIn, not the real one. It reads the sign-in screen's
 * result: string extras "id" (non-empty for a success) and "id_token"; otherwise int extra
 * "status_code" (12501, sign-in cancelled, when absent or when there is no result data).
 */

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    public static final int STATUS_SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Task.forFailure(new ApiException(STATUS_SIGN_IN_CANCELLED));
        }
        String id = data.getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            int statusCode = data.getIntExtra("status_code", STATUS_SIGN_IN_CANCELLED);
            return Task.forFailure(new ApiException(statusCode));
        }
        return Task.forResult(new GoogleSignInAccount(id, data.getStringExtra("id_token")));
    }
}
