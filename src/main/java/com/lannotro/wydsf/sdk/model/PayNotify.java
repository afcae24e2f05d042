/*
 * Serializable record of one pending notification as PayInfoOrder stores it: the response code,
 * purchase data and signature that are posted to the server, the purchase id used to replace a
 * re-queued purchase, the Purchase itself and a count of failed retries. toString prints every
 * field, for the log lines.
 */
package com.lannotro.wydsf.sdk.model;

import com.lannotro.wydsf.sdk.googleutil.Purchase;

import java.io.Serializable;

/**
 * Stored record of a Google Play purchase whose server notification is still pending; it is
 * matched by purchaseData and dataSignature or by purchaseId.
 */
public class PayNotify implements Serializable {

    /**
     * Fixed, so queue files written earlier still read back after compatible changes to this
     * class; changing it makes old files fail to read, which doGetNotifyFailed turns into an empty
     * queue.
     */
    private static final long serialVersionUID = 2018110401L;

    private int responseCode;
    private String purchaseData;
    private String dataSignature;
    private String purchaseId;
    /**
     * Serialized with the record, so unless it is null it must itself be serializable, and
     * Purchase is one of the classes the queue reader accepts.
     */
    private Purchase purchase;

    /**
     * Count of failed retries: doPaySucc sets 0 and each failure adds one, and a failure when the
     * count is already 3 drops the entry, so an entry gets four failed retries in all.
     */
    private int notify_code;

    public int getNotify_code() {
        return notify_code;
    }

    public void setNotify_code(int notify_code) {
        this.notify_code = notify_code;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    public void setDataSignature(String dataSignature) {
        this.dataSignature = dataSignature;
    }

    @Override
    public String toString() {
        return "PayNotify{" +
                "responseCode=" + responseCode +
                ", purchaseData='" + purchaseData + '\'' +
                ", dataSignature='" + dataSignature + '\'' +
                ", purchaseId='" + purchaseId + '\'' +
                ", notify_code=" + notify_code +
                ", purchase=" + purchase +
                '}';
    }
}
