/*
 * Receives the raw Volley NetworkResponse that MonitorRequest passes on status 200.
 */
package com.lanrovan.android.monitorsdk.f;

import com.android.volley.NetworkResponse;

public interface ResponseCallback {
    void onNetworkResponse(NetworkResponse response);
}
