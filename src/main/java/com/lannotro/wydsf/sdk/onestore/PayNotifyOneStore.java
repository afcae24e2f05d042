/*
 * Serializable record of one purchase that is still waiting to be reported to the server.
 * PayOneStoreInfoOrder creates it with a retry count of zero and stores lists of these records
 * through SerializeOneStoreUtils. It matches records by purchaseData plus dataSignature, or by
 * purchaseId, and raises notify_code on each failed report until the record is dropped.
 */
package com.lannotro.wydsf.sdk.onestore;

import java.io.Serializable;

public class PayNotifyOneStore implements Serializable {
    private static final long serialVersionUID = 2018110402L;

    /**
     * Response code returned by the in-app billing API
     */
    private int responseCode;


    /**
     * Purchase data sent to the server together with its signature
     */
    private String purchaseData;

    /**
     * Signature of purchaseData
     */
    private String dataSignature;

    private String purchaseId;

    /**
     * Serializing this record also serializes purchase, so its type must be serializable or
     * writing the record fails.
     */
    private OneStorePurchaseData purchase;

    private boolean notify;//是否已经通知服务器了

    /**
     * Starts at 0; doNotifyFailed raises it by one for each failed report and removes the record
     * once it has reached 3.
     */
    private int notify_code;//通知服务器的次数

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

    public OneStorePurchaseData getPurchase() {
        return purchase;
    }

    public void setPurchase(OneStorePurchaseData purchase) {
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

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    /**
     * Includes every field, with purchase rendered through its own toString.
     */
    @Override
    public String toString() {
        return "PayNotify{" +
                "responseCode=" + responseCode +
                ", purchaseData='" + purchaseData + '\'' +
                ", dataSignature='" + dataSignature + '\'' +
                ", purchaseId='" + purchaseId + '\'' +
                ", notify=" + notify +
                ", notify_code=" + notify_code +
                ", purchase=" + purchase +
                '}';
    }
}
