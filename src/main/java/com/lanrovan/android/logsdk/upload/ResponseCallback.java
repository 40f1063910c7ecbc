package com.lanrovan.android.logsdk.upload;

import com.android.volley.NetworkResponse;

/**
 * Invoked from parseNetworkResponse, so it runs on Volley's network thread rather than the main
 * thread.
 */
public interface ResponseCallback {
    /**
     * Called when a response with status code 200 is received.
     */
    public void onResponse(NetworkResponse response);
}
