/*
 * Contract for asking an activity for permissions under a request code.
 */
package com.lannotro.wydsf.sdk.permission.request;

import android.app.Activity;

public interface IRequestPermissions {

    boolean requestPermissions(Activity activity, String[] permissions, int requestCode);
}
