/*
 * Process-wide holder for the listener that receives SDK results. A lazily built singleton stores
 * a GMCallback and an ADCallBack. The static makeCallBack variants look up the singleton, wrap a
 * code and a payload in an Android Message, and call the GMCallback on the caller's thread. Until
 * setCallback receives a non-null listener, results are logged and dropped.
 */
package com.lannotro.wydsf.sdk.manager;

import android.os.Message;
import android.util.Log;

import com.lannotro.wydsf.sdk.ADCallBack;

public class CallBackManager {
    private static final String TAG = CallBackManager.class.getName();
    private static CallBackManager mInstance;
    private static Object object = new Object();

    private CallBackManager() {
    }

    /**
     * Checks for null, then locks and checks again, so concurrent first calls build a single
     * instance.
     */
    public static CallBackManager getInstance() {
        if (mInstance == null) {
            synchronized (object) {
                if (mInstance == null) {
                    mInstance = new CallBackManager();
                }
            }
        }

        return mInstance;
    }

    // 接收处理结果
    private GMCallback mCallBack;

    private ADCallBack mAdCallBack;

    /**
     * Replaces any earlier listener; passing null makes later makeCallBack calls log a warning and
     * return.
     */
    public void setCallback(GMCallback callback) {
        mCallBack = callback;
    }

    public ADCallBack getmAdCallBack() {
        return mAdCallBack;
    }

    public void setmAdCallBack(ADCallBack mAdCallBack) {
        this.mAdCallBack = mAdCallBack;
    }

    /**
     * 判断回调是否存在
     *
     * @return
     */
    public static boolean isCallBackSet() {
        return (getInstance().mCallBack != null);
    }

    // 回调
    public static void makeCallBack(int what, Object obj) {
        if (!isCallBackSet()) {
            Log.w(TAG, "[ERROR] did not set callback !!!");
            return;
        }

        // A fresh Message is built for each call, and onCallBack runs synchronously before this
        // method returns.
        Message mesg = new Message();
        mesg.what = what;
        mesg.obj = obj;
        getInstance().mCallBack.onCallBack(mesg);
    }

    public static void makeCallBack(int what) {
        makeCallBack(what, null);
    }

    // 回调
    public static void makeCallBack(Message mesg) {
        if (!isCallBackSet()) {
            Log.w(TAG, "[ERROR] did not set callback !!!");
            return;
        }
        getInstance().mCallBack.onCallBack(mesg);
    }
}
