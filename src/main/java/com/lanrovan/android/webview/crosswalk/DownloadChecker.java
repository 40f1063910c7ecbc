/*
 * Allows a download only when the stored application exists and the active network is a connected
 * Wi-Fi link; it returns false before CrossWalkSetup.init, with no active network, or on mobile
 * data.
 */
package com.lanrovan.android.webview.crosswalk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The Crosswalk runtime package is large: it is downloaded only over Wi-Fi.
 */
class DownloadChecker {

    static boolean canDownload() {
        if (CrossWalkSetup.getApplication() == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) CrossWalkSetup.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
