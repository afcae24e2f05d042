package com.linecorp.linesdk.auth;

/*
 * Stand-in for the LINE SDK's LineLoginApi, not the real one. It does not sign in: the login
 * intent (action "com.linecorp.linesdk.auth.LOGIN", string extra "channel_id") is the screen the
 * caller starts for a result. The result's string extras: "response_code" (a LineApiResponseCode
 * name; INTERNAL_ERROR when absent or unknown); for SUCCESS "access_token", "user_id",
 * "display_name"; otherwise "error_message".
 */

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public final class LineLoginApi {

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId,
            LineAuthenticationParams params) {
        // The params are ignored; the LINE SDK passes the requested scopes on.
        return new Intent("com.linecorp.linesdk.auth.LOGIN").putExtra("channel_id", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
                    new LineApiError("no result"));
        }
        String name = data.getStringExtra("response_code");
        LineApiResponseCode code = LineApiResponseCode.INTERNAL_ERROR;
        for (LineApiResponseCode each : LineApiResponseCode.values()) {
            if (each.name().equals(name)) {
                code = each;
            }
        }
        if (code == LineApiResponseCode.SUCCESS) {
            LineCredential credential =
                    new LineCredential(new LineAccessToken(data.getStringExtra("access_token")));
            LineProfile profile = new LineProfile(data.getStringExtra("user_id"),
                    data.getStringExtra("display_name"));
            return new LineLoginResult(code, credential, profile, null);
        }
        String message = data.getStringExtra("error_message");
        return new LineLoginResult(code, null, null,
                new LineApiError(message != null ? message : code.name()));
    }
}
