/*
 * An HTTP request whose body and content type can be set through chainable setters, each falling
 * back to the superclass value while unset. Success is reported two ways. parseNetworkResponse
 * hands the raw NetworkResponse to a ResponseCallback when the status is 200. deliverResponse
 * forwards the parsed result to an optional Response.Listener. UploadTask uses the first path,
 * supplying an encrypted body, a text/plain type and a callback that deletes the sent logs.
 */
package com.lanrovan.android.logsdk.upload;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;
import com.lanrovan.lib.wacvolley.toolbox.WacRequest;

import java.util.Map;

public class LogUploadRequest extends WacRequest {

    private Response.Listener<Void> responseListener;
    private Map<String, String> params;
    private String paramsEncoding;
    private byte[] body;
    private String bodyContentType;

    /**
     * Void has no instances, so this cast succeeds only for a null result; any other object would
     * throw ClassCastException.
     */
    @Override
    protected void deliverResponse(Object response) {
        notifyResponse((Void) response);
    }

    public LogUploadRequest(int method, String url, WacErrorListener errorListener) {
        super(method, url, errorListener);
    }

    protected void notifyResponse(Void response) {
        if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    protected String getParamsEncoding() {
        // A null or empty encoding falls back to the superclass, while getBody tests only for
        // null, so an empty array still overrides the superclass body.
        return !TextUtils.isEmpty(paramsEncoding) ? paramsEncoding : super.getParamsEncoding();
    }

    public byte[] getBody() throws AuthFailureError {
        return body != null ? body : super.getBody();
    }

    public String getBodyContentType() {
        return bodyContentType != null ? bodyContentType : super.getBodyContentType();
    }

    public LogUploadRequest setBody(byte[] body) {
        this.body = body;
        return this;
    }

    public LogUploadRequest setBodyContentType(String contentType) {
        this.bodyContentType = contentType;
        return this;
    }

    private ResponseCallback listener;

    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // Only exactly 200 triggers the callback, so a 204, for example, does not; it runs before
        // the superclass parse, whatever that parse returns.
        if (response.statusCode == 200) {
            if (listener != null)
                listener.onResponse(response);
        }
        return super.parseNetworkResponse(response);
    }
}
