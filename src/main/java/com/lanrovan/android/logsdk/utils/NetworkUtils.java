/*
 * Finds the device's active network through the platform connectivity service and tells whether it
 * is connected, and encodes upload text as UTF-8 bytes. A missing context or service gives null or
 * false, not an exception.
 */
package com.lanrovan.android.logsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;

/**
 * Network state for the log upload, and the upload body's encoding.
 */
public class NetworkUtils {

    /**
     * Null when the context is null, the connectivity service is unavailable or no network is
     * active.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * A null text throws NullPointerException.
     */
    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
