package com.lanrovan.lib.wacvolley.toolbox;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley error listener that hands the error on as a WacError.
 */
public abstract class WacErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        onErrorResponse(new WacError(error));
    }

    public abstract void onErrorResponse(WacError error);
}
