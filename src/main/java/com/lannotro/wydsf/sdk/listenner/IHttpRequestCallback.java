/*
 * Four hooks through which an HTTP request reports its outcome, each taking a string.
 */
package com.lannotro.wydsf.sdk.listenner;

public interface IHttpRequestCallback {
    void onSuccess(String result);

    void onResponse(String result);

    void onError(String result);

    void onFail(String msg);
}
