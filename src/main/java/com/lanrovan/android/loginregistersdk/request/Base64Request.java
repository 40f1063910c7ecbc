/*
 * Fetches a URL through Volley and gives the listener the raw response body as a Base64 string,
 * not as text or a decoded image. Parsing runs in parseNetworkResponse, and delivery passes from
 * deliverResponse to notifyListener, which a subclass can override.
 */
package com.lanrovan.android.loginregistersdk.request;

import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

public class Base64Request extends Request<String> {

    private final Response.Listener<String> listener;

    public Base64Request(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Convenience constructor that issues a GET.
     */
    public Base64Request(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected void deliverResponse(String response) {
        notifyListener(response);
    }

    protected void notifyListener(String response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response rtnResp = null;
        try {
            // Base64.DEFAULT inserts line breaks into long output, so the string can span several
            // lines. Cache headers are still parsed, so Volley's cache rules apply to these
            // bodies.
            rtnResp = Response.success(Base64.encodeToString(response.data, Base64.DEFAULT), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Throwable t) {
            // Any failure while encoding or reading headers becomes a VolleyError with a fixed
            // "image download failed" message.
            rtnResp = Response.error(new VolleyError("图片下载失败"));
        }
        return rtnResp;
    }
}
