/*
 * Logs info messages to Android and appends each as a "tag: msg" line to ConsoleLogUtil's buffer.
 */
package com.lorriria.driverlibrary.util;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        ConsoleLogUtil.stringBuffer.append(tag).append(": ").append(msg).append("\n");
    }
}
