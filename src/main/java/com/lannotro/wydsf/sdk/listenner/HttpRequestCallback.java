/*
 * Default callback adapter: onSuccess and onError do nothing, onResponse forwards its string to
 * onSuccess, and onFail logs any non-null message at debug level.
 */
package com.lannotro.wydsf.sdk.listenner;

import android.util.Log;

public class HttpRequestCallback implements IHttpRequestCallback {
    private static final String TAG = HttpRequestCallback.class.getName();
    @Override
    public void onSuccess(String result) {

    }

    @Override
    public void onResponse(String result) {
        onSuccess(result);
    }

    @Override
    public void onError(String result) {

    }

    @Override
    public void onFail(String msg) {
        if (msg==null){
            return;
        }
        Log.d(TAG, "[onFail...]" + msg);
    }


}
