/*
 * Plain, non-Serializable holder that pairs a failed purchase's data string with its signature
 * string.
 */
package com.lannotro.wydsf.sdk.model;

public class PayFailed {
    private String failPurchaseData;
    private String failSignature;

    public String getFailPurchaseData() {
        return failPurchaseData;
    }

    public void setFailPurchaseData(String failPurchaseData) {
        this.failPurchaseData = failPurchaseData;
    }

    public String getFailSignature() {
        return failSignature;
    }

    public void setFailSignature(String failSignature) {
        this.failSignature = failSignature;
    }
}
