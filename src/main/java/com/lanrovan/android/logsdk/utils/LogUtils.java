/*
 * Writes debug and error messages to Android Log only while the SDK reports debug mode and enabled
 * is true; otherwise nothing is logged and 0 is returned.
 */
package com.lanrovan.android.logsdk.utils;

import android.util.Log;

import com.lanrovan.lib.common.sdk.SdkManager;

public class LogUtils {

    public static boolean enabled = true;

    public static int debug(String tag, String msg) {
        return SdkManager.getInstance().getExtractor().isDebugMode() && enabled ? Log.d(tag, msg) : 0;
    }

    public static int error(String tag, String msg) {
        return SdkManager.getInstance().getExtractor().isDebugMode() && enabled ? Log.e(tag, msg) : 0;
    }
}
