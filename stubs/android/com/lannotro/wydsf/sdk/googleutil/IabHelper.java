/*
 * Answers every call at once on the caller's thread, unlike the Google Play billing helper, which
 * binds to the billing service and runs inventory queries and consumes on a background thread
 * before answering.
 */
package com.lannotro.wydsf.sdk.googleutil;

/*
 * Stand-in for the Google Play billing helper IabHelper, not the real one. It bills nothing: it
 * starts the purchase screen (action "com.android.vending.billing.PURCHASE", string extras "sku",
 * "developerPayload") for a result and reads the result's extras: int "RESPONSE_CODE" (default 0),
 * strings "INAPP_PURCHASE_DATA" (JSON with productId, developerPayload, orderId) and
 * "INAPP_DATA_SIGNATURE". What the device owns (bought, not consumed) is shared by all helpers.
 * Used on the main thread; listeners are answered at once on the caller's thread.
 */

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

    private static final String TAG = "IabHelper";

    /** The store's record on this device: sku to owned purchase. */
    private static final Map<String, Purchase> mOwned = new HashMap<String, Purchase>();

    private boolean mDebugLog;
    private boolean mAsyncInProgress;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The key is ignored and handleActivityResult checks no signature, unlike the Google Play
     * helper, which verifies each purchase's data and signature against this key.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {

        private static final long serialVersionUID = 1L;

        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Reports success without any setup, and no method in this stub checks that setup was done,
     * unlike the Google Play helper, which throws when it was not.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotInProgress();
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."),
                new Inventory(mOwned));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkNotInProgress();
        if (mOwned.containsKey(sku)) {
            listener.onIabPurchaseFinished(new IabResult(7, "Item Already Owned"), null);
            return;
        }
        mAsyncInProgress = true;
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        logDebug("purchase screen for " + sku);
        Intent intent = new Intent("com.android.vending.billing.PURCHASE");
        intent.putExtra("sku", sku);
        intent.putExtra("developerPayload", extraData);
        act.startActivityForResult(intent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        IabResult result;
        Purchase purchase = null;
        int responseCode = data == null ? 0 : data.getIntExtra("RESPONSE_CODE", 0);
        if (data == null) {
            result = new IabResult(-1002, "Null data in purchase result.");
        } else if (resultCode == Activity.RESULT_OK && responseCode == 0) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || signature == null) {
                result = new IabResult(-1008, "Null purchase data or signature.");
            } else {
                try {
                    purchase = new Purchase(purchaseData);
                    mOwned.put(purchase.getSku(), purchase);
                    result = new IabResult(0, "Success");
                } catch (JSONException e) {
                    result = new IabResult(-1002, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(responseCode, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(-1005, "User canceled.");
        } else {
            result = new IabResult(-1006, "Unknown purchase response.");
        }
        logDebug("purchase result " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotInProgress();
        boolean owned = purchase != null && mOwned.remove(purchase.getSku()) != null;
        listener.onConsumeFinished(purchase, owned ? new IabResult(0, "Successful consume")
                : new IabResult(8, "Item not owned"));
    }

    public void flagEndAsync() {
        mAsyncInProgress = false;
    }

    private void checkNotInProgress() throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Another operation is in progress.");
        }
    }

    private void logDebug(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}
