/*
 * Single hook that receives results wrapped in an Android Message from CallBackManager.
 */
package com.lannotro.wydsf.sdk.manager;

import android.os.Message;

public interface GMCallback {
    public void onCallBack(Message msg);
}
