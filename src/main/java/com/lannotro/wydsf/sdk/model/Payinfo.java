package com.lannotro.wydsf.sdk.model;

/**
 * The server's order for a Google Play purchase: where to notify it, its id, the product to buy and
 * the payload that goes with the purchase.
 */
public class Payinfo {

    /**
     * A plain holder with values as the server sent them, null until set. Config keeps one at a
     * time, for the payment under way.
     */
    private String notify_url;
    private String orderId;
    private String purchaseId;
    private String developerPayload;

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }
}
