/*
 * Empty base implementation, so callers override enough() only where they need it.
 */
package com.lannotro.wydsf.sdk.listenner;

public class NotifyFaiedCallback implements INotifyFailedCallback {
    @Override
    public void enough() {

    }
}
