/*
 * Gives the device maker and model as a new map on each call, keyed "MANUFACTURER" and "MODEL", so
 * callers may change it.
 */
package com.lanrovan.android.trinityconfig.storage;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 设备信息
 */
public class DeviceInfo {

    /**
     * 系统信息：MANUFACTURER、MODEL
     */
    public static Map<String, String> getOsInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("MANUFACTURER", Build.MANUFACTURER);
        info.put("MODEL", Build.MODEL);
        return info;
    }
}
