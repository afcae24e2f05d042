/*
 * Hook that fires when a pending notification has failed too many times.
 */
package com.lannotro.wydsf.sdk.listenner;

public interface INotifyFailedCallback {
    void enough();
}
