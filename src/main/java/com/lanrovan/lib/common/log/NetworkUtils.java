/*
 * Maps the active network to an integer code. It gives 0 for none or not connected, 1 for Wi-Fi, 2
 * for GPRS, 3 for EDGE, and 4 for other mobile subtypes. Other connected types, or a connection
 * still in progress, give 99.
 */
package com.lanrovan.lib.common.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like no network and ends in 0.
        if (mgr == null) return null;
        return mgr.getActiveNetworkInfo();
    }


    public static int getNetworkType(Context context) {
        NetworkInfo localNetworkInfo = getActiveNetworkInfo(context);
        int networktype = 0;
        if (localNetworkInfo != null) {
            NetworkInfo.State state = localNetworkInfo.getState();
            if (state == NetworkInfo.State.CONNECTED) {
                int type = localNetworkInfo.getType();

                // Types 1 and 0 are ConnectivityManager.TYPE_WIFI and TYPE_MOBILE.
                if (type == 1) {
                    networktype = 1; // wifi
                } else if (type == 0) {
                    // Mobile subtypes are matched by name, case-insensitively; e.g. "LTE" contains
                    // neither GPRS nor EDGE and gives 4.
                    String typeName = localNetworkInfo.getSubtypeName().toUpperCase();
                    int idx = typeName.indexOf("GPRS");
                    //GPRS
                    if (idx > -1) {
                        networktype = 2;
                    } else {
                        idx = typeName.indexOf("EDGE");
                        //EDGE
                        if (idx > -1)
                            networktype = 3;
                        else networktype = 4;
                    }
                } else {
                    networktype = 99;
                }

            } else if (state == NetworkInfo.State.CONNECTING) {
                networktype = 99;
            }
        }
        return networktype;
    }

}
