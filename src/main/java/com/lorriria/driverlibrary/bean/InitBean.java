/*
 * Plain holder with no logic: public strings, a string list, a flag and nested bean fields.
 */
package com.lorriria.driverlibrary.bean;

import java.util.List;

public class InitBean {

    public String url;
    public String params;
    public String rsa;
    public List<String> skuList;
    public GoogleOauthBean oAuth;
    public boolean isShowInput;
    public NativeConfig nativeConfig;
    public AppUpdateBean update;
    public ConfigUrl configUrl;
}
