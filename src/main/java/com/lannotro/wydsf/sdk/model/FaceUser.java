package com.lannotro.wydsf.sdk.model;

/**
 * The Facebook account of a Facebook login, sent to the server to verify it.
 */
public class FaceUser {

    /**
     * Filled for a Facebook login and kept in Config; every field is null until set.
     */
    private String token;
    private String appid;
    private String uid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
