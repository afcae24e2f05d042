/*
 * Offers a choice of payment channel for one purchase and starts the order for the chosen channel.
 * The constructor keeps the purchase request as a JSON string. onCreate makes the window full
 * screen, untitled and not cancelable by outside touches, then builds the view, showing the
 * channels named in Config's payment setting. A tap records a channel code in Config and passes
 * the channel name and the JSON to doPay, which stores an OrderInfo in Config and asks the server
 * to create the order. On success the returned order is stored in Config as a Payinfo and checkout
 * events are logged. For Google the dialog also closes and MainActivity's billing starts, and any
 * failure is shown as a toast through mHandler.
 */
package com.lannotro.wydsf.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.lannotro.wydsf.R;
import com.lannotro.wydsf.sdk.GMSDK;
import com.lannotro.wydsf.sdk.base.Config;
import com.lannotro.wydsf.sdk.listenner.HttpRequestCallback;
import com.lannotro.wydsf.sdk.manager.GmHttpManager;
import com.lannotro.wydsf.sdk.model.OrderInfo;
import com.lannotro.wydsf.sdk.model.Payinfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTypeDialog extends Dialog implements View.OnClickListener {


    private static final String TAG = PayTypeDialog.class.getName();
    private Context mContext;
    /**
     * Raw purchase JSON from the caller. doPay expects productName, price, notifyUrl and extra as
     * strings, roleid as a long and serverid as an int.
     */
    private String mPayInfo;
    private LinearLayout mGooglePay;//谷歌充值
    private LinearLayout mOneStorePay;//onestore充值
    private LinearLayout mMyCardPay;//mycard充值
    /**
     * Message 2 carries a String in obj, which is shown as a toast on GMSDK's activity. Posting
     * through this handler puts the toast on the thread that created the dialog, whatever thread
     * reports the error.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 2:
                    String info = (String)msg.obj;
                    ToastHelper.toast(GMSDK.getActivity(),info);
                    break;

                default:
                    break;
            }
        }
    };

    public PayTypeDialog(@NonNull Context context,String result) {
        // Uses the gm_dialog style; the context is also kept for inflating the layout and for the
        // network and AppsFlyer calls.
        super(context, R.style.gm_dialog);
        this.mContext = context;
        mPayInfo = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置窗口全屏
        this.setCanceledOnTouchOutside(false);// 设置窗口外触动无效
        // A transparent window background means only the inflated layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    private void initView(){
        View  dialog_Paytype = LayoutInflater.from(mContext).inflate(R.layout.gm_paytype_dialog,null);

        mGooglePay = dialog_Paytype.findViewById(R.id.paytype_google);
        mOneStorePay = dialog_Paytype.findViewById(R.id.paytype_onestore);
        mMyCardPay = dialog_Paytype.findViewById(R.id.paytype_mycard);
        // With no payment setting in Config, every option keeps the visibility given in the
        // layout.
        if (Config.getInstance().getmPayment() != null){
            // Each channel is matched as a substring of the setting's toString. A setting that
            // prints as "[google, mycard]" shows Google and MyCard and hides OneStore.
            String paystring = Config.getInstance().getmPayment().toString();
            if (paystring.contains("google")){
                mGooglePay.setVisibility(View.VISIBLE);
            }else{
                mGooglePay.setVisibility(View.GONE);
            }
            if (paystring.contains("onestore")){
                mOneStorePay.setVisibility(View.VISIBLE);
            }else{
                mOneStorePay.setVisibility(View.GONE);
            }
            if (paystring.contains("mycard")){
                mMyCardPay.setVisibility(View.VISIBLE);
            }else{
                mMyCardPay.setVisibility(View.GONE);
            }
        }
        // Listeners are set even on hidden options, but a GONE view cannot be tapped.
        mGooglePay.setOnClickListener(this);
        mOneStorePay.setOnClickListener(this);
        mMyCardPay.setOnClickListener(this);

        this.setContentView(dialog_Paytype);
    }

    @Override
    public void onClick(View v) {
        // Each option sets a numeric pay type in Config (0 Google, 1 OneStore, 2 MyCard) before
        // the order, and the channel name string goes to the server.
        switch (v.getId()){
            case R.id.paytype_google:
                Config.getInstance().setPayType(0);
                this.doPay("google",mPayInfo);
                break;
            case R.id.paytype_onestore:
                Config.getInstance().setPayType(1);
                this.doPay("onestore",mPayInfo);
                break;
            case R.id.paytype_mycard:
                Config.getInstance().setPayType(2);
                this.doPay("mycard",mPayInfo);
                break;

        }
    }

    /**
     * Any missing or mistyped key in the JSON, such as a non-numeric roleid, throws JSONException.
     * No order is made then, and the user sees the order-failed text.
     */
    private void doPay(final String type,String result) {
        SDKLog.d(TAG,"doPay" + result);
        try {
            JSONObject resultobj = new JSONObject(result);
            String productName = resultobj.getString("productName");
            String price = resultobj.getString("price");
            String notifyUrl = resultobj.getString("notifyUrl");
            long roleid = resultobj.getLong("roleid");
            int serverid = resultobj.getInt("serverid");
            String extra  = resultobj.getString("extra");

            // The order details are stored in Config before the request, so getOrderInfo is
            // already set when the success callback reads the product name.
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setCoins(price);
            orderInfo.setDeveloperinfo(extra);
            orderInfo.setProductName(productName);
            Config.getInstance().setOrderInfo(orderInfo);

            // Roleid and serverid are sent as parsed numbers; the other values are passed as the
            // strings found in the JSON.
            GmHttpManager.doCreatOrder(mContext, type, notifyUrl, productName, price, extra, roleid, serverid, new HttpRequestCallback() {
                @Override
                public void onSuccess(String httpResult) {
                    try {
                        JSONObject result = new JSONObject(httpResult);
                        SDKLog.e(TAG, "doCreatOrder.." + result.toString());
                        Payinfo payinfo = new Payinfo();
                        // The order response must contain channel_order_info with notify_url,
                        // productId and developerPayload, plus order_id. If any is absent, the
                        // rest of this block, including the events and the billing start, is
                        // skipped and the order-failed text is shown.
                        payinfo.setNotify_url(result.getJSONObject("channel_order_info").getString("notify_url"));
                        payinfo.setOrderId(result.getString("order_id"));
                        payinfo.setPurchaseId(result.getJSONObject("channel_order_info").getString("productId"));
                        payinfo.setDeveloperPayload(result.getJSONObject("channel_order_info").getString("developerPayload"));
                        // Stored in Config so the billing flow started below can read the order
                        // id, product id and payload.
                        Config.getInstance().setmPayInfo(payinfo);
                        //Facebook.Initiated Checkout统计
                        Bundle parameters = new Bundle();
                        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,Config.getInstance().getOrderInfo().getProductName());
                        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, payinfo.getPurchaseId());
                        // Both analytics calls send the same pair: the product name as content
                        // type and the store product id as content id.
                        AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, parameters);
                        //AppsFlyer.Initiated Checkout统计
                        Map<String,Object> eventValue = new HashMap<>();
                        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE,Config.getInstance().getOrderInfo().getProductName());
                        eventValue.put(AFInAppEventParameterName.CONTENT_ID,payinfo.getPurchaseId());
                        AppsFlyerLib.getInstance().trackEvent(mContext,AFInAppEventType.INITIATED_CHECKOUT,eventValue);
                        // Only Google closes the dialog and starts billing. For OneStore and
                        // MyCard the order is created and logged, but this dialog stays open.
                        if (type.equals("google")) {
                            PayTypeDialog.this.dismiss();//取消dialog
                            Config.getInstance().getMainActivity().initBilling();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parsing failures reuse onFail, so the user gets the same toast path as a
                        // server failure, with the fixed order-failed text.
                        onFail("注文に失敗しました");
                    }
                }
                @Override
                public void onFail(String httpResult) {
                    // The server's failure text itself becomes the toast message.
                    Message msg = new Message();
                    msg.what =2;
                    msg.obj = httpResult;
                    mHandler.sendMessage(msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ToastHelper.toast(GMSDK.getActivity(), "注文に失敗しました");
        }

    }
}
