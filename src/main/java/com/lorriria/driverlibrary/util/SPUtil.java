/*
 * Reads and writes strings in the app-private preferences file named by SP_NAME, always opened
 * through the application context.
 */
package com.lorriria.driverlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    private static final String SP_NAME = "driver_library";
    private SharedPreferences mPreferences;

    private SPUtil(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper, and all of them share only the underlying preferences file.
     */
    public static SPUtil getInstance(Context context) {
        return new SPUtil(context);
    }

    public String getString(String key) {
        // A missing key returns an empty string, never null.
        return mPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
