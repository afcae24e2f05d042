/*
 * Process-wide singleton holding the SDK's state: the fixed game and promote ids, the logged-in
 * User, the Facebook user, the game and payment settings, the current order, pay info and
 * purchase, and the main activity. Other parts of the SDK set and read these fields through plain
 * accessors that take no lock. The static helpers read device identifiers; the ones that need a
 * Context take it from GMSDK's registered activity, so before one is registered they return early
 * instead.
 */
package com.lannotro.wydsf.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.gm.wzsgdcz.sdk.model.User;
import com.lannotro.wydsf.MainActivity;
import com.lannotro.wydsf.sdk.GMSDK;
import com.lannotro.wydsf.sdk.googleutil.Purchase;
import com.lannotro.wydsf.sdk.model.FaceUser;
import com.lannotro.wydsf.sdk.model.Game;
import com.lannotro.wydsf.sdk.model.OrderInfo;
import com.lannotro.wydsf.sdk.model.Payinfo;

import java.util.List;
import java.util.UUID;

/**
 * What the SDK knows: this game, the user, the server's settings and the payment under way.
 */
public class Config {

    /**
     * Constant ids returned as they are by getGameId and getPromoteName.
     */
    private static final String GAME_ID = "1677";
    private static final String PROMOTE = "17";
    /**
     * SharedPreferences file and key under which getDeviceNo keeps the number it generates.
     */
    private static final String SP_NAME = "gm_sdk";
    private static final String KEY_DEVICE_NO = "device_no";

    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot make two
     * instances.
     */
    private static Config mInstance;

    private User mUser;
    private FaceUser mFaceUser;
    private Game mGame;
    private List<String> mPayment;
    private OrderInfo mOrderInfo;
    private Payinfo mPayInfo;
    private Purchase mPurchase;
    private int mPayType;
    private MainActivity mMainActivity;

    public static synchronized Config getInstance() {
        if (mInstance == null) {
            mInstance = new Config();
        }
        return mInstance;
    }

    public User getmUser() {
        return mUser;
    }

    public void setmUser(User user) {
        mUser = user;
    }

    /**
     * True once setmUser has been given a non-null user; setting null makes it false again.
     */
    public boolean isLogin() {
        return mUser != null;
    }

    public FaceUser getmFaceUser() {
        return mFaceUser;
    }

    public void setmFaceUser(FaceUser faceUser) {
        mFaceUser = faceUser;
    }

    public String getGameId() {
        return GAME_ID;
    }

    public String getPromoteName() {
        return PROMOTE;
    }

    /**
     * The advertising id; empty, as the SDK knows none.
     */
    public String getAd() {
        return "";
    }

    public Game getmGame() {
        return mGame;
    }

    public void setmGame(Game game) {
        mGame = game;
    }

    public List<String> getmPayment() {
        return mPayment;
    }

    public void setmPayment(List<String> payment) {
        mPayment = payment;
    }

    public OrderInfo getOrderInfo() {
        return mOrderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        mOrderInfo = orderInfo;
    }

    public Payinfo getmPayInfo() {
        return mPayInfo;
    }

    public void setmPayInfo(Payinfo payInfo) {
        mPayInfo = payInfo;
    }

    public Purchase getmPurchase() {
        return mPurchase;
    }

    public void setmPurchase(Purchase purchase) {
        mPurchase = purchase;
    }

    public void setPayType(int payType) {
        mPayType = payType;
    }

    public MainActivity getMainActivity() {
        return mMainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    /**
     * The SDK's own device number, made once and kept across launches; "" while no activity is
     * registered.
     */
    public static synchronized String getDeviceNo() {
        // The activity only supplies the app's SharedPreferences, so any registered activity gives
        // the same stored number.
        Activity activity = GMSDK.getActivity();
        if (activity == null) {
            return "";
        }
        SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String deviceNo = sp.getString(KEY_DEVICE_NO, "");
        // An empty stored value means none has been made yet: a random UUID is generated and
        // saved, and every later call, in this launch or a later one, returns it until the app's
        // data is cleared.
        if (deviceNo.equals("")) {
            deviceNo = UUID.randomUUID().toString();
            // apply writes to disk later but updates the in-memory preferences at once, and the
            // method is synchronized, so two first calls in one process cannot each make a
            // different UUID.
            sp.edit().putString(KEY_DEVICE_NO, deviceNo).apply();
        }
        return deviceNo;
    }

    public static String getAndroidID() {
        Activity activity = GMSDK.getActivity();
        if (activity == null) {
            // Unlike getDeviceNo, this returns null rather than an empty string when no activity
            // is registered.
            return null;
        }
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The phone's device id where it can be read, else "".
     */
    public static String getIMEI(Context context) {
        try {
            // Any failure, such as a missing phone-state permission or no telephony service, gives
            // an empty string instead of an exception.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceInfo() {
        // E.g. manufacturer X, model Y, release 11 and SDK level 30 give "X Y Android 11 (API
        // 30)".
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
