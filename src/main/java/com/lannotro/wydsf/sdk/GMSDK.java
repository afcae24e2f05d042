package com.lannotro.wydsf.sdk;

import android.app.Activity;

/**
 * The SDK's current activity: the start registers it, and MainActivity when it opens.
 */
public class GMSDK {

    /**
     * Null until an activity registers, so callers must handle null; the last activity to register
     * wins.
     */
    private static Activity mActivity;

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static Activity getActivity() {
        return mActivity;
    }
}
