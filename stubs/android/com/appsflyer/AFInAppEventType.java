package com.appsflyer;

/**
 * Stand-in for the AppsFlyer SDK's AFInAppEventType, not the real one: the names used.
 */
public class AFInAppEventType {

    public static final String INITIATED_CHECKOUT = "af_initiated_checkout";

    private AFInAppEventType() {
    }
}
