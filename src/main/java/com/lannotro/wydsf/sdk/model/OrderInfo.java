/*
 * Serializable order bean holding a product name, a coin count kept as text, developer info and an
 * integer pay stage, with accessors and a debug toString.
 */
package com.lannotro.wydsf.sdk.model;

import java.io.Serializable;

public class OrderInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized orders readable across compatible class changes.
     */
    private static final long serialVersionUID = 2018111501L;
    /**
     * 产品ID
     */
    private String productName;

    /**
     * 钻石数量
     */
    private String coins;

    private String developerinfo;

    private int paystage;


    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getDeveloperinfo() {
        return developerinfo;
    }

    public void setDeveloperinfo(String developerinfo) {
        this.developerinfo = developerinfo;
    }

    public int getPaystage() {
        return paystage;
    }

    public void setPaystage(int paystage) {
        this.paystage = paystage;
    }

    /**
     * paystage is printed inside quotes like the string fields, for example paystage='2'.
     */
    @Override
    public String toString() {
        return "OrderInfo{" +
                "productName='" + productName + '\'' +
                ", coins='" + coins + '\'' +
                ", developerinfo='" + developerinfo + '\'' +
                ", paystage='" + paystage + '\'' +
                '}';
    }
}
