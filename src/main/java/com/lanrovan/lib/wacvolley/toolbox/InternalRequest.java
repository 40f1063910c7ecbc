/*
 * Holds the request that RequestBuilder produces: it turns the network response into T through a
 * pluggable ResponseParser and delivers the result to an optional listener. Priority, body,
 * content type and form params each use a stored value when one is set and otherwise defer to the
 * superclass, so an unset field keeps Volley's default behavior.
 */
package com.lanrovan.lib.wacvolley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public final class InternalRequest<T> extends WacRequest<T> {

    private ResponseParser<T> parser;

    private Response.Listener<T> responseListener;

    private Priority priority;

    private byte[] body;

    private String bodyContentType;

    private Map<String, String> params;

    public InternalRequest(int method, String url, WacErrorListener errorListener) {
        super(method, url, errorListener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The superclass step runs first and its return value is discarded; only the parser's
        // result is delivered.
        super.parseNetworkResponse(response);
        if (parser == null) {
            // A missing parser yields an error response rather than an exception.
            return Response.error(new VolleyError("has no parser!"));
        }
        try {
            return parser.parse(response);
        } catch (Throwable t) {
            // Any Throwable from the parser, runtime errors included, becomes a ParseError
            // response, so it reaches the error path instead of escaping parseNetworkResponse.
            return Response.error(new ParseError(t));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Without a listener, a successful response is dropped.
        if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }

    @Override
    public Request.Priority getPriority() {
        // NORMAL unless set; RequestBuilder always sets it, with NORMAL as its default.
        return priority != null ? priority : super.getPriority();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Read by Volley's default getBody when no explicit body is set; null means no form body
        // is sent.
        return params;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Explicit body bytes take precedence over params.
        return body != null ? body : super.getBody();
    }

    @Override
    public String getBodyContentType() {
        return bodyContentType != null ? bodyContentType : super.getBodyContentType();
    }

    public InternalRequest<T> setParser(ResponseParser<T> parser) {
        this.parser = parser;
        return this;
    }

    public InternalRequest<T> setResponseListener(Response.Listener<T> listener) {
        this.responseListener = listener;
        return this;
    }

    public InternalRequest<T> setPriority(Request.Priority priority) {
        this.priority = priority;
        return this;
    }

    public InternalRequest<T> setBody(byte[] body) {
        this.body = body;
        return this;
    }

    public InternalRequest<T> setBodyContentType(String contentType) {
        this.bodyContentType = contentType;
        return this;
    }

    public InternalRequest<T> setParams(Map<String, String> newParams) {
        this.params = newParams;
        return this;
    }

}
