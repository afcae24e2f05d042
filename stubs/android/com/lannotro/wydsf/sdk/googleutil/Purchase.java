package com.lannotro.wydsf.sdk.googleutil;

/*
 * Stand-in for the Google Play billing helper's Purchase, not the real one. It is read from the
 * purchase JSON (productId, developerPayload, orderId); it is Serializable because it is stored
 * in the Google pay queue file.
 */

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class Purchase implements Serializable {

    private static final long serialVersionUID = 20190101L;

    private final String mOriginalJson;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mOrderId;

    /**
     * Takes the JSON only; the public Purchase also takes the item type and signature.
     */
    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSku = json.getString("productId");
        mDeveloperPayload = json.optString("developerPayload");
        mOrderId = json.optString("orderId");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getOrderId() {
        return mOrderId;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + mSku + ", orderId=" + mOrderId + "}";
    }
}
