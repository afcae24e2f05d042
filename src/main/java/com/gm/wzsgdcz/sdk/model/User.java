/*
 * Plain holder of one login's token, uid and nickname. FileUserInfoManager saves and reloads these
 * three fields as JSON, and Config keeps the current one, whose presence makes isLogin true;
 * toString prints all three, the token included.
 */
package com.gm.wzsgdcz.sdk.model;

/**
 * A logged-in account of the game's server.
 */
public class User {

    private String token;
    private String uid;
    private String nickname;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String toString() {
        return "User{" +
                "token='" + token + '\'' +
                ", uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
