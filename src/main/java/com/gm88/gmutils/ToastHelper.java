package com.gm88.gmutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts; callers run on network threads, so the toast is shown from the main thread.
 */
public class ToastHelper {

    public static void toast(final Context context, final String msg) {
        // The toast is posted to the main looper, so any thread may call this; it appears after
        // the method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
