/*
 * Returns the device's model and manufacturer names straight from android.os.Build.
 */
package com.lannotro.wydsf.sdk.base;

import android.os.Build;

public class DeviceInfo {

    public static String getDeviceModelName() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturerName() {
        return Build.MANUFACTURER;
    }
}
