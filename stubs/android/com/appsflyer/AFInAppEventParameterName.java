package com.appsflyer;

/**
 * Stand-in for the AppsFlyer SDK's AFInAppEventParameterName, not the real one: the names used.
 */
public class AFInAppEventParameterName {

    public static final String CONTENT_TYPE = "af_content_type";
    public static final String CONTENT_ID = "af_content_id";

    private AFInAppEventParameterName() {
    }
}
