/*
 * Background Android service that retries reporting one stored purchase to the server. onCreate
 * starts a thread that advances the retry delay and then posts a runnable on handler. That
 * runnable takes the first record from PayOneStoreInfoOrder's pending list and sends its response
 * code, data and signature through GmHttpManager. A successful report removes the record, while a
 * failed one raises its retry count, and PayOneStoreInfoOrder drops the record after enough
 * failures. The service stops itself when no activity is available, when the list is empty, or
 * when the only record succeeds, and onDestroy cancels any pending post.
 */
package com.lannotro.wydsf.sdk.onestore;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.gm88.gmutils.SDKLog;
import com.lannotro.wydsf.sdk.GMSDK;
import com.lannotro.wydsf.sdk.listenner.HttpRequestCallback;
import com.lannotro.wydsf.sdk.listenner.NotifyFaiedCallback;
import com.lannotro.wydsf.sdk.manager.GmHttpManager;

import java.util.List;

public class PayFailedOneStoreService extends Service {
    public static final String TAG = PayFailedOneStoreService.class.getName();
    /**
     * Delay in seconds before the report attempt; getInterval steps it through 0, 5, 10, 20 and so
     * on, up to 60.
     */
    private int intervalTime = 0;//订单通知间隔时间(递增)的变量储存



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SDKLog.d(TAG, "[PayFailedService is onCreat] ....");
        new Thread() {
            @Override
            public void run() {
                super.run();
                // A new instance holds 0, so this first call sets 5 and the post below waits 5000
                // ms.
                getInterval();
                // handler was created on the thread that built the service, so this runnable runs
                // on that thread's looper, not on this worker thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Without a current activity, the report is skipped and the service ends.
                        if (GMSDK.getActivity() == null) {
                            stopSelf();
                            return;
                        }
                        final List<PayNotifyOneStore> payNotifyList = PayOneStoreInfoOrder.doGetNotifyFailed();
                        if (payNotifyList.size() > 0) {
                            SDKLog.d(TAG, "[payNotifyList.size()] ...." + payNotifyList.size());
                            GmHttpManager.doPostPaySucc("https://notify.example/paynotify-notify-0.html", payNotifyList.get(0).getResponseCode()
                                    , payNotifyList.get(0).getPurchaseData(), payNotifyList
                                            .get(0).getDataSignature(), new HttpRequestCallback() {
                                        @Override
                                        public void onSuccess(String result) {
                                            // Removes the record matched by data and signature,
                                            // and stops the service only when that record was the
                                            // sole pending entry.
                                            PayOneStoreInfoOrder.doNotifySucc(payNotifyList.get(0).getPurchaseData(), payNotifyList.get(0).getDataSignature());
                                            if (payNotifyList.size() == 1) {
                                                stopSelf();
                                            }
                                        }

                                        @Override
                                        public void onFail(String msg) {
                                            // Raises the record's retry count; once the count is
                                            // already 3 or more, enough() runs first and the
                                            // record is removed.
                                            PayOneStoreInfoOrder.doNotifyFailed(payNotifyList.get(0).getPurchaseData(), payNotifyList.get(0).getDataSignature(), new NotifyFaiedCallback() {
                                                @Override
                                                public void enough() {
                                                    PayOneStoreInfoOrder.doNotifySucc(payNotifyList.get(0).getPurchaseData(), payNotifyList.get(0).getDataSignature());
                                                }
                                            });
                                        }
                                    });
                        } else {
                            stopSelf();
                        }
                    }
                }, intervalTime * 1000);
            }
        }.start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the delayed runnable if the service ends before it fires.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 获取时间的递增点
     */
    private void getInterval() {
        if (intervalTime == 0) {
            intervalTime = 5;
            return;
        }
        if (intervalTime == 5) {
            intervalTime = 10;
            return;
        }
        if (intervalTime != 60) {
            intervalTime = intervalTime + 10;
            return;
        }
        if (intervalTime == 60) {
            intervalTime = 60;
            return;
        }
    }
}
