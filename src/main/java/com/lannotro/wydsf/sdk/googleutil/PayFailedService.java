/*
 * Five seconds after creation, a single pass reads the persisted queue through PayInfoOrder, posts
 * the first entry's response code, purchase data and signature through GmHttpManager, and updates
 * the queue by the result. A success removes the entry; a failure raises its retry count, or
 * removes it once the count has already reached 3. The service stops itself when no activity is
 * registered, when the queue is empty, or when the confirmed entry was the only one; onDestroy
 * cancels a pass that has not run yet.
 */
package com.lannotro.wydsf.sdk.googleutil;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.gm88.gmutils.SDKLog;
import com.lannotro.wydsf.sdk.GMSDK;
import com.lannotro.wydsf.sdk.listenner.HttpRequestCallback;
import com.lannotro.wydsf.sdk.listenner.NotifyFaiedCallback;
import com.lannotro.wydsf.sdk.manager.GmHttpManager;
import com.lannotro.wydsf.sdk.model.PayNotify;
import com.lannotro.wydsf.sdk.util.PayInfoOrder;

import java.util.List;

/**
 * Background retry of Google Play purchase notifications that the server did not confirm; it
 * sends the first queued entry five seconds after it starts and stops when the queue is empty or
 * no activity exists.
 */
public class PayFailedService extends Service {
    public static final String TAG = PayFailedService.class.getName();

    /**
     * Created on the thread that constructs the service, which is the main thread, so the delayed
     * pass runs there.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding yields no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SDKLog.d(TAG, "[PayFailedService is onCreat] ....");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GMSDK.getActivity() == null) {
                    stopSelf();
                    return;
                }
                // Read from disk when the pass runs, so entries queued during the five-second wait
                // are seen; a failed read yields an empty list, which stops the service.
                final List<PayNotify> payNotifyList = PayInfoOrder.doGetNotifyFailed();
                if (payNotifyList.size() == 0) {
                    stopSelf();
                    return;
                }
                // Only this entry is sent. doPaySucc puts new entries at the front and
                // doNotifyFailed moves failed ones to the back, so the front holds the most
                // recently queued purchase.
                final PayNotify payNotify = payNotifyList.get(0);
                GmHttpManager.doPostPaySucc("https://notify.example/paynotify-notify-0.html", payNotify.getResponseCode(),
                        payNotify.getPurchaseData(), payNotify.getDataSignature(), new HttpRequestCallback() {
                            @Override
                            public void onSuccess(String result) {
                                // Removes the entry matching this purchase data and signature,
                                // re-reading the file so that changes made since the read above
                                // are kept.
                                PayInfoOrder.doNotifySucc(payNotify.getPurchaseData(), payNotify.getDataSignature());
                                // The size is that of the list read before sending, so a size of
                                // one means the queue is now empty and the service stops;
                                // otherwise it keeps running.
                                if (payNotifyList.size() == 1) {
                                    stopSelf();
                                }
                            }

                            @Override
                            public void onFail(String msg) {
                                // The new count and position are written to the file; enough is
                                // called only when the entry already has 3 or more failures.
                                PayInfoOrder.doNotifyFailed(payNotify.getPurchaseData(), payNotify.getDataSignature(), new NotifyFaiedCallback() {
                                    @Override
                                    public void enough() {
                                        // doNotifySucc removes the entry from the file, and
                                        // doNotifyFailed then removes it from its own copy before
                                        // saving, so either way the purchase leaves the queue.
                                        PayInfoOrder.doNotifySucc(payNotify.getPurchaseData(), payNotify.getDataSignature());
                                    }
                                });
                            }
                        });
            }
        }, 5 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the delayed pass if the service is destroyed within the five seconds.
        handler.removeCallbacksAndMessages(null);
    }
}
