/*
 * Runs a Google Play in-app purchase through an IabHelper. initBilling sets up the helper, and a
 * successful setup starts an inventory query. The inventory listener stores any owned purchase of
 * the configured product in Config, then toBuyGooglepay launches the purchase flow under
 * RC_REQUEST. The host activity must forward its results to onActivityResult, which passes them to
 * the helper. On RESULT_OK it also saves the purchase through PayInfoOrder, reports it to the
 * notify URL and then either consumes it or starts PayFailedService. The product id, notify URL,
 * payload and current Purchase are shared through the Config singleton.
 */
package com.lannotro.wydsf.sdk.googleutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.lannotro.wydsf.R;
import com.lannotro.wydsf.sdk.GMSDK;
import com.lannotro.wydsf.sdk.base.Config;
import com.lannotro.wydsf.sdk.listenner.HttpRequestCallback;
import com.lannotro.wydsf.sdk.manager.CallBackManager;
import com.lannotro.wydsf.sdk.manager.GmHttpManager;
import com.lannotro.wydsf.sdk.model.PayNotify;
import com.lannotro.wydsf.sdk.util.PayInfoOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//谷歌支付接入代码
public class GooglePay {

    /**
     * Context used in the purchase listener for toasts, string resources and starting
     * PayFailedService. It stays null until setActivity runs, so setActivity must be called before
     * a purchase finishes.
     */
    private Context mActivity;

    private static GooglePay mInstance = null;

    private static final String TAG = GooglePay.class.getName();

    //谷歌支付是否初始化成功
    boolean iap_is_ok = false;


    /**
     * Creates the single shared instance lazily. The second null check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static GooglePay getInstance() {
        if (mInstance == null) {
            synchronized (GooglePay.class) {
                if (mInstance == null) {
                    mInstance = new GooglePay();
                }
            }
        }
        return mInstance;
    }

    /**
     * The argument is not used. The stored context is whatever activity GMSDK.getActivity()
     * returns at call time.
     */
    public void setActivity(Activity mActivity) {
        this.mActivity = GMSDK.getActivity();
    }


    /**
     * Key passed to the IabHelper constructor in initBilling, which uses it to verify purchase
     * signatures.
     */
    private String base64EncodedPublicKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhWhJv0Ssbv3KYiUazTf21MltaxJ+86C4qSA9ox3U0Hofx" +
                    "9UjDUVlzUoaLrGuTxh+hFIU/90LDB3sBf0KjA20CVLcEyu7ESEBxpZ9fi0xhglw7UfLU6un5W7UCDXOdHPjXfVJv67J" +
                    "9Pv++/yvtJOHFHMafROaA8HlyBM8hr1u42XWpHC8G2lI3F0/iYouVdM8sxnR3MamaHn3E4SQDRc5nDnu3he3KXDHioe" +
                    "6niQCkvTyfhsLRIObrNTKswUTBFd22U92vTZGdHDbIU2JQ/+4OVJhzwEGI52qcptXV7izSWajwSgyX5zh1sBAIGbL2N" +
                    "FIRgHEIxpzYu0wa3hr32N7CQIDAQAB";

    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 1001;

    // The helper object
    private IabHelper mHelper;


    // Listener that's called when we finish querying the items we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after the inventory query started by the setup listener. The query's result decides
        // whether the purchase flow is launched at all.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            SDKLog.i(TAG, "查询库存完成.");

            // Returns early without a helper, since toBuyGooglepay below would call through it.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                // A failed query ends the flow here: no purchase is launched and no callback
                // reaches the game from this class.
                SDKLog.e(TAG, "查询库存失败: " + result);
                SDKLog.e(TAG, "查询库存失败: " + "getPurchaseId"+Config.getInstance().getmPayInfo().getPurchaseId());
                return;
            }

            SDKLog.i(TAG, "查询库存成功." + result);

//            保存获得购物车
            if (inventory.getPurchase(Config.getInstance().getmPayInfo().getPurchaseId()) != null){
                // An owned purchase of the configured product is kept in Config so the consume
                // calls in the purchase listener can use it. When none is owned, Config keeps
                // whatever Purchase it already held.
                Config.getInstance().setmPurchase(inventory.getPurchase(Config.getInstance().getmPayInfo().getPurchaseId()));

            }

            // This is the only place the purchase flow is launched, so it happens only after a
            // successful inventory query.
            SDKLog.i(TAG, "初始库存查询完成；启用主用户界面.");
            //谷歌支付
            toBuyGooglepay();

        }
    };


    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Called by IabHelper when the purchase flow ends. A failure with code 7 or -1003 tries to
        // settle an earlier purchase of the same product. Response 0 sends analytics events, calls
        // back the game with code 200 and stores the new Purchase in Config.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            SDKLog.i(TAG, "Purchase finished: " + result + ", purchase: " +
                    purchase);

            //如果未加载支付
            if (mHelper == null) return;

            if (result.isFailure()) {
                // 7：商品已拥有（未消耗）
                if (result.getResponse() == 7 || result.getResponse() == -1003) {
                    // Tells the player the payment is being processed, then chooses between
                    // consuming the earlier purchase and re-sending its notification.
                    ToastHelper.toast(mActivity, mActivity.getResources().getString(R.string.gm_pay_coming));
                    SDKLog.d(TAG, "商品未消耗");
                    // Recovery runs only when the helper handed back no Purchase object; with a
                    // non-null purchase the method just logs and returns.
                    if (purchase == null) {

                        //获得通知失败list，并取得其长度
                        List<PayNotify> payNotifyList = PayInfoOrder.doGetNotifyFailed();
                        // dogetNotifyFailedPosition returns -1 when no failed notification is
                        // stored for the product id. In that case the Purchase held in Config is
                        // consumed. Otherwise the returned position indexes this list to get the
                        // saved notification.
                        SDKLog.d(TAG, "payNotifyList.size :   " + payNotifyList.size());

                        //利用目前的purchase参数获得其 通知失败的标号
                        if (PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId())==-1){

                                //执行消费
                                doConsumeFinish(Config.getInstance().getmPurchase(), mConsumeFinishedListener);

                        }else{
                            //执行通知调用
                            final PayNotify payNotify = payNotifyList.get(PayInfoOrder.dogetNotifyFailedPosition(
                                    Config.getInstance().getmPayInfo().getPurchaseId()));

                            // Checks that the stored record belongs to the current product before
                            // posting it again.
                            if (payNotify.getPurchaseId().equals(Config.getInstance().getmPayInfo().getPurchaseId())) {
                                    // Re-sends the saved response code, purchase data and
                                    // signature to the notify URL of the current pay info.
                                    GmHttpManager.doPostPaySucc(Config.getInstance().getmPayInfo().getNotify_url(),
                                        payNotify.getResponseCode(),payNotify.getPurchaseData(),payNotify.getDataSignature(), new HttpRequestCallback() {
                                            @Override
                                            public void onSuccess(String result) {
                                                // The server accepted the notification: the record
                                                // is marked notified, then the purchase is consumed
                                                // so the product can be bought again.
                                                SDKLog.e(TAG, "购买完成onSuccess    " + result);
//                                                记录通知成功
                                                PayInfoOrder.doNotifySucc(payNotify.getPurchaseData(),payNotify.getDataSignature());
                                                doConsumeFinish(Config.getInstance().getmPurchase(), mConsumeFinishedListener);

                                            }

                                            @Override
                                            public void onFail(String result) {
                                                // If a failed record still exists for the product,
                                                // PayFailedService is started to handle it. If not,
                                                // the purchase is consumed.
                                                SDKLog.e(TAG, "购买完成onFail    " + result);
//                                                检测该ID是否支付失败通知，如果有则执行服务，没有则执行消费
                                                if (PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId())!=-1) {
                                                    Intent intent = new Intent(GMSDK.getActivity(), PayFailedService.class);
                                                    mActivity.startService(intent);
                                                }else {
                                                doConsumeFinish(Config.getInstance().getmPurchase(), mConsumeFinishedListener);
                                                }

                                            }
                                        });

                            }

                        }
                    }
                }
                // Reached for every failure, after any recovery above has been started.
                Log.e(TAG,
                        "Error purchasing: " + result);

                return;
            }

            else if (result.getResponse() == 0) {
                // Response 0 means the purchase completed.
                SDKLog.i("MyLog2", "购买完成.");

//                appsflyer sdk 支付接口
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // Revenue and product name come from Config's order info, not from the Purchase,
                // and the currency is fixed at USD.
                eventValue.put("af_revenue", Config.getInstance().getOrderInfo().getCoins());
                eventValue.put("af_content_type", Config.getInstance().getOrderInfo().getProductName());
                eventValue.put("af_content_id", purchase.getSku());
                eventValue.put("af_currency", "USD");
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_purchase", eventValue);


//              Facebook 支付事件
                Bundle parameters = new Bundle();
                // Same values as the AppsFlyer event, put into a Bundle as strings under
                // Facebook's purchase keys.
                parameters.putString("_valueToSum", Config.getInstance().getOrderInfo().getCoins());
                parameters.putString("fb_content_type", Config.getInstance().getOrderInfo().getProductName());
                parameters.putString("fb_content_id", purchase.getSku());
                parameters.putString("fb_currency", "USD");
                AppEventsLogger logger = AppEventsLogger.newLogger(GMSDK.getActivity());
                                /*传递的支付参数（定值：fb_mobile_purchase）*/
                logger.logEvent("fb_mobile_purchase", parameters);

//                发送购买成功的cp回调
                CallBackManager.makeCallBack(200, purchase.getDeveloperPayload());

                // The game has already received code 200 with the developer payload by now, before
                // the SKU check below.
                SDKLog.e(TAG, "xxx2222222");
                SDKLog.e(TAG, purchase.getOriginalJson());

                //核对获得的资源id和传进来的是否为一样
                if (purchase.getSku().equals(Config.getInstance().getmPayInfo().getPurchaseId())) {
                    // Only a purchase whose SKU equals the requested product id replaces the
                    // Purchase in Config, which onActivityResult later consumes.
                    SDKLog.i(TAG, "购买的是:" + purchase.getSku());
                    SDKLog.e(TAG,"setmPurchase + "+purchase);
                    Config.getInstance().setmPurchase(purchase);

                }


            }

        }
    };

    /**
     * Opens the Play purchase UI for the product id in Config, sending its developer payload. The
     * result returns through onActivityResult and then mPurchaseFinishedListener. Any exception
     * thrown here only shows a cannot-pay toast.
     */
    public void toBuyGooglepay(){
        // launch the purchase UI flow.
        // We will be notified of completion via mPurchaseFinishedListener
        SDKLog.i(TAG, "开始购买");
//发送开发者附加数据
        String payload = Config.getInstance().getmPayInfo().getDeveloperPayload();
        SDKLog.d(TAG, "GGpayload :   "+payload);
        try {
            mHelper.launchPurchaseFlow(GMSDK.getActivity(), Config.getInstance().getmPayInfo().getPurchaseId(), RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        } catch (Exception e) {
            Toast.makeText(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.gm_cant_pay), Toast.LENGTH_SHORT).show();

        }
    }


    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs the outcome; nothing is retried or reported to the game from here.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            SDKLog.i(TAG, "消耗完。购买（Purchase）： " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                SDKLog.i(TAG, "消费成功。Provisioning.");
            }

            else {
                SDKLog.e(TAG, "Error while consuming: " + result);
            }
        }
    };

    /**
     * Posts the consume to the activity's main looper. flagEndAsync first clears IabHelper's
     * in-progress flag, so consumeAsync is not refused while an earlier operation such as the
     * purchase flow is still marked as running.
     */
    private void doConsumeFinish(final Purchase purchase, final IabHelper.OnConsumeFinishedListener consumeFinishedListener){
        Handler mainHandler = new Handler(GMSDK.getActivity().getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mHelper != null) mHelper.flagEndAsync();
                    mHelper.consumeAsync(purchase, consumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error consuming gas. Another async operation in progress.");
                }
            }
        });
    }

    /**初始化支付内容
     * 1)创建新的IabHelper。IabHelper是一个辅助类，用于将大部分通信内容委托给Google Play。
     * 2)初始化IabHelper。
     * 3)成功启动后通过IabHelper的OnIabSetupFinishedListener监听器获得通知。
     * 4)查询库存，之后发起购买。
     */
    public void initBilling(){
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(GMSDK.getActivity(), base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
//    	启用调试日志记录（对于生产应用程序，应将其设置为false）。
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.

        // 启动设置。这是异步的，指定的侦听器
        // 将在设置完成后调用。
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // The setup result arrives asynchronously. Only success sets iap_is_ok and goes on to
            // the inventory query, which in turn launches the purchase.
            public void onIabSetupFinished(IabResult result) {
                Log.i(TAG, "初始化完成.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing:初始化失败 " + result);
                    return;
                }else{
                // Set only here; nothing in this class clears it.
                iap_is_ok = true;}

                // Have we been disposed of in the meantime? If so, quit.
                //我们在此期间被处置了吗？如果是这样，退出。
                if (mHelper == null) return;

                // IAB is fully set up.
                Log.i(TAG, "Google初始化成功.");

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                if (iap_is_ok) {
                    try {
                        // If another async operation is in progress the query throws, the trace is
                        // printed and no purchase is launched.
                        mHelper.queryInventoryAsync(mGotInventoryListener);

                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.i(TAG, "Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");

                }
            }
        });
    }


    /**
     * Must be called from the host activity's onActivityResult. A cancelled result without data
     * only shows a toast. Otherwise the helper handles the result first. Then, for RC_REQUEST with
     * RESULT_OK, the purchase is saved, reported to the server and consumed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // Pass on the activity result to the helper for handling
        if (mHelper == null) return;

        // Returns before the helper sees the result, so mPurchaseFinishedListener is not called
        // for a cancellation with no data.
        if (requestCode == RC_REQUEST && resultCode == Activity.RESULT_CANCELED && data == null) {
//            取消支付信息
            String msgInfo = GMSDK.getActivity().getResources().getString(R.string.gm_cant_pay_title)+
                    GMSDK.getActivity().getResources().getString(R.string.gm_cant_pay_info);
            Toast.makeText(GMSDK.getActivity(),msgInfo, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // In IabHelper this dispatches to mPurchaseFinishedListener, which stores the new
            // Purchase in Config. Running it first lets the block below read that Purchase.
            if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
                SDKLog.i("MyLog1", "onActivityResult handled by IABUtil.");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (requestCode == RC_REQUEST) {
            // Reads the Play billing extras directly; a missing RESPONSE_CODE defaults to 0.
            final int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            SDKLog.i(TAG, "responseCode：： " + responseCode);
            SDKLog.i(TAG, "purchaseData：： " + purchaseData);
            SDKLog.i(TAG, "dataSignature：： " + dataSignature);

            if (resultCode == Activity.RESULT_OK) {
                // Saves the purchase data, product id and Purchase through PayInfoOrder before the
                // server call. The failure branch below then looks up the product id in
                // PayInfoOrder's failed notifications.
                try {
                    //保存pay信息
                    PayInfoOrder.doPaySucc(responseCode, purchaseData, dataSignature,Config.getInstance().getmPayInfo().getPurchaseId(),Config.getInstance().getmPurchase());

                    SDKLog.e(TAG,"doPaySucc... "+PayInfoOrder.doGetNotifyFailed().toString());
//                    通知支付成功
                    GmHttpManager.doPostPaySucc(Config.getInstance().getmPayInfo().getNotify_url(),
                            responseCode,purchaseData,dataSignature, new HttpRequestCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    // A successful report marks the data notified and consumes the
                                    // Purchase held in Config.
                                    SDKLog.e(TAG, "ResultonSuccess    " + result);
//                                                记录通知成功
                                    PayInfoOrder.doNotifySucc(purchaseData,dataSignature);
                                    doConsumeFinish(Config.getInstance().getmPurchase(),mConsumeFinishedListener);

                                }

                                @Override
                                public void onFail(String result) {
                                    // With no failed record for the product, the data is still
                                    // marked notified, the payload is logged as a pay exception
                                    // event and the purchase is consumed. Otherwise
                                    // PayFailedService is started.
                                    SDKLog.e(TAG, "ResultonFail    " + result);
//                                                检测该ID是否支付失败通知，如果有则执行服务，没有则执行消费
                                    if (PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId())!=-1) {
                                        Intent intent = new Intent(GMSDK.getActivity(), PayFailedService.class);
                                        GMSDK.getActivity().startService(intent);
                                    }else {
                                        PayInfoOrder.doNotifySucc(purchaseData,dataSignature);
                                        GmHttpManager.logPayExceptionEvent(purchaseData);
                                        doConsumeFinish(Config.getInstance().getmPurchase(), mConsumeFinishedListener);
                                    }
                                }
                            });


                    // Parsing happens after the server request is issued. A JSONException only
                    // sends code 202 with "pay failed" to the game and does not stop that request.
                    JSONObject purchase = new JSONObject(purchaseData);
                    String sku = purchase.getString("productId");

                    SDKLog.i(TAG, "You have bought the " + sku + ". Excellent choice,adventurer!");
                } catch (JSONException e) {
                    CallBackManager.makeCallBack(202, "pay failed");
                    SDKLog.i(TAG, "Failed to parse purchase data.");
                    e.printStackTrace();
                }
            }
        }
    }


}
