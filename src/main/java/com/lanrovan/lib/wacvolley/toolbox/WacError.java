/*
 * Turns any VolleyError into one code and one message for callers. A BusinessError keeps its code
 * and text. Other errors take the HTTP status, or -1 when there was no response or no error, and a
 * message chosen by error type from the app's string resources. The original VolleyError stays
 * available through getVolleyError.
 */
package com.lanrovan.lib.wacvolley.toolbox;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.extension.R;
import com.lanrovan.lib.wacvolley.builder.JsonObjectRequestBuilder;

/**
 * A failed request as the callers see it: the server's business code and message, or for a
 * transport failure the HTTP status (-1 without a response) and a readable message.
 */
public class WacError extends Exception {

    private final VolleyError volleyError;
    private final int errCode;
    private final String errMsg;

    public WacError(VolleyError volleyError) {
        super(volleyError);
        this.volleyError = volleyError;
        // The message is the envelope's error field, which may be empty.
        if (volleyError instanceof JsonObjectRequestBuilder.BusinessError) {
            errCode = ((JsonObjectRequestBuilder.BusinessError) volleyError).getCode();
            errMsg = volleyError.getMessage();
        } else {
            // A null volleyError is accepted and gives code -1.
            errCode = volleyError != null && volleyError.networkResponse != null
                    ? volleyError.networkResponse.statusCode : -1;
            errMsg = describe(volleyError);
        }
    }

    private static String describe(VolleyError error) {
        // When MaintenanceUtils reports a maintenance reply, its content becomes the message in
        // place of a generic text.
        if (error instanceof ServerError && MaintenanceUtils.isMaintenance(error)) {
            return MaintenanceUtils.getMaintenanceContent((ServerError) error);
        }
        Context context = SdkManager.getInstance().getContext();
        // Without an SDK context no resource can be read, so the raw Volley message is used
        // instead.
        if (context == null) {
            return error == null ? null : error.getMessage();
        }
        int id;
        // The first matching type picks the text; NetworkError, the parent of NoConnectionError,
        // and every other type get wac_volley_error.
        if (error instanceof TimeoutError) {
            id = R.string.wac_timeout_error;
        } else if (error instanceof NoConnectionError) {
            id = R.string.wac_offline_error;
        } else if (error instanceof AuthFailureError) {
            id = R.string.wac_auth_error;
        } else if (error instanceof ServerError) {
            id = R.string.wac_service_error;
        } else if (error instanceof ParseError) {
            id = R.string.wac_parse_error;
        } else {
            id = R.string.wac_volley_error;
        }
        return context.getString(id);
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }

    /**
     * Overridden because Exception(Throwable) would otherwise report the cause's toString.
     */
    @Override
    public String getMessage() {
        return errMsg;
    }
}
