/*
 * Handles connectivity broadcasts only while monitoring is both open and initialized. Any failure
 * is ignored, so a broken check cannot throw out of the receiver.
 */
package com.lanrovan.android.monitorsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.acra.ACRA;
import org.acra.sender.SenderServiceStarter;

/**
 * Has the crash reporter send its waiting reports when the network becomes connected again.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!MonitorManager.monitorOpen || !MonitorManager.initialized) {
            return;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != manager) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected() && ACRA.isInitialised()) {
                    // ACRA's config is read only after isInitialised confirms ACRA is set up, and
                    // only when the active network reports connected.
                    new SenderServiceStarter(context, ACRA.getConfig()).startService(false, true);
                }
            }
        } catch (Throwable ignore) {
        }
    }
}
