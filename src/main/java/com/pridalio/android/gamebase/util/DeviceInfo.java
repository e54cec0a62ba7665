/*
 * Static helpers that read device and network details from Android system services and settings.
 * getDeviceId filters the raw ANDROID_ID obtained through getAndroidId, and each telephony getter
 * looks up TelephonyManager again on every call.
 */
package com.pridalio.android.gamebase.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    public static String getDeviceId(Context context) {
        String androidId = getAndroidId(context);
        // Null here means the setting held no value for this device.
        if (androidId == null) {
            return null;
        }

        // Ignore ANDROID_ID below.
        if ("0000000000000000".equals(androidId) || "9774d56d682e549c".equals(androidId)) {
            // Either listed value also yields null, so callers cannot tell a missing id from a
            // rejected one.
            return null;
        }

        return androidId;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getNetworkOperator(Context context) {
        // Each telephony getter returns TelephonyManager's string as is, with no caching or
        // filtering, so results can change between calls when the network or SIM changes.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    }

    public static String getNetworkOperatorName(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    public static String getSimCountryIso(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
    }

    public static String getSimOperator(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
    }

    public static String getSimOperatorName(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getNetworkCountryIso(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
    }

    /**
     * Delegates to Utility so both classes produce UUIDs the same way.
     */
    public static String getRandomUuid() {
        return Utility.randomUuid();
    }
}
