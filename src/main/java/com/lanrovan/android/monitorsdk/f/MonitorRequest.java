/*
 * Sends a Volley request whose body, content type and form params come from its own fields when
 * set, with body and content type falling back to the WacRequest defaults when a field is null.
 * During parsing, a 200 response goes first to the registered ResponseCallback, if any, and then
 * to the superclass parser. On delivery, the parsed result is passed, cast to Void, to an optional
 * Volley listener.
 */
package com.lanrovan.android.monitorsdk.f;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;
import com.lanrovan.lib.wacvolley.toolbox.WacRequest;

import java.util.Map;

public class MonitorRequest extends WacRequest {

    private byte[]                  body;
    private String                  bodyContentType;
    private Map<String, String>     params;
    private Response.Listener<Void> responseListener;
    private ResponseCallback        listener;

    public MonitorRequest(int method, String url, WacErrorListener errorListener) {
        super(method, url, errorListener);
    }

    protected void notifyResponse(Void response) {
        if(responseListener != null) {
            responseListener.onResponse(response);
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        // Void has no instances, so the only value that passes this cast is null.
        notifyResponse((Void) response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return (body != null) ? body : super.getBody();
    }

    @Override
    public String getBodyContentType() {
        return (bodyContentType != null) ? bodyContentType : super.getBodyContentType();
    }

    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // Only status 200 reaches the callback, and only when a callback is set. It runs during
        // parsing, before the superclass builds the Response, which in Volley happens on the
        // network dispatcher thread and not on the delivery thread.
        if(response.statusCode == 200 && listener != null){
            listener.onNetworkResponse(response);
        }
        return super.parseNetworkResponse(response);
    }

}
