package com.lanrovan.lib.wacvolley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Base request of the wrapper: collects headers (subclasses may add more in getHeadersInner just
 * before they are sent) and reports errors to a WacErrorListener.
 */
public abstract class WacRequest<T> extends Request<T> {

    private final Map<String, String> headers = new HashMap<String, String>();

    public WacRequest(int method, String url, WacErrorListener errorListener) {
        super(method, url, errorListener);
    }

    public void addHeaders(Map<String, String> newHeaders) {
        if (newHeaders != null) {
            headers.putAll(newHeaders);
        }
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    void getHeadersInner() {
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        getHeadersInner();
        return headers;
    }

    /**
     * A success without a value, cached as the response headers allow.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }
}
