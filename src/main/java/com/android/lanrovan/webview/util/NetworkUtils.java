/*
 * Reports connectivity through the SdkManager context. isNetworkAvailable checks that the active
 * network is both available and connected. isWifiConnected scans every network for a connected
 * Wi-Fi one.
 */
package com.android.lanrovan.webview.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanrovan.lib.common.sdk.SdkManager;

public abstract class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return isConnected(SdkManager.getInstance().getContext());
    }

    private static boolean isConnected(Context context) {
        boolean result = false;

        ConnectivityManager mgr = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (mgr != null) {
            NetworkInfo info = mgr.getActiveNetworkInfo();
            // No active network, or one that is available but not yet connected, gives false.
            if (info != null && info.isAvailable() && info.isConnected()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * @return 当前wifi是否连接
     */
    public static boolean isWifiConnected() {
        NetworkInfo[] networkInfos;
        ConnectivityManager conn = (ConnectivityManager) SdkManager.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfos = conn.getAllNetworkInfo();
        // Returns true at the first connected entry of type Wi-Fi; an empty or null list gives
        // false.
        if (networkInfos != null && networkInfos.length > 0) {
            for (NetworkInfo networkInfo : networkInfos) {
                if (networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }

        return false;
    }


}
