/*
 * Reads system properties by reflection and treats a non-empty value for a vendor's key as a sign
 * of that vendor's system.
 */
package com.lanrovan.android.appcreditloanmanager.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the vendor system a device runs by the system properties that system sets.
 */
public class RomUtils {

    public static boolean isEmuiDevice() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.hw_emui_api_level"));
    }

    public static boolean isMiuiDevice() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * SystemProperties is hidden from the SDK, so it is reached by reflection; any failure gives
     * null, and TextUtils.isEmpty treats null like an empty value, so both read as "not this
     * system".
     */
    private static String getSystemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
