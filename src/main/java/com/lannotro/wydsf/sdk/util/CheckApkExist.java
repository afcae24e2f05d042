/*
 * Checks for an installed app by asking the PackageManager for its package info; a missing package
 * throws NameNotFoundException, which becomes false.
 */
package com.lannotro.wydsf.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckApkExist {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * Whether the Facebook app is installed.
     */
    public static boolean checkFacebookExist(Context context) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
