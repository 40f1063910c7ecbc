/*
 * A general-purpose Volley request whose result type is chosen by the caller: a ResponseParser
 * turns the raw NetworkResponse into T. Chained setters supply the listener, headers, priority,
 * body, content type and form params, which the network layer reads back through the overridden
 * getters. Each getter falls back to Volley's default when its field was never set, so only what a
 * caller configures changes the request.
 */
package com.lanrovan.lib.volleytools.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * Request的通用实现, Response可以由ResponseParser代理.
 *<pre>
 * 功能说明:
 * 1. 默认由{@link ResponseParser#parse(NetworkResponse)}解析Response,
 * 你可以通过{@link #setParser(ResponseParser)}来自定义Response的解析方式.
 * 2. 可以为此Request添加默认的header和自定义的body(bodyContentType)
 *</pre>
 */
public final class InternalRequest<T> extends Request<T> {

    private Priority priority;

    private Response.Listener<T> responseListener;

    /**
     * Must be set before the request runs, or every response becomes an error.
     */
    private ResponseParser<T> parser;

    private Map<String, String> headers;

    private byte[] body;

    private Map<String, String> params;

    private String bodyContentType;

    public InternalRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        if (parser == null) {
            // A missing parser is reported as a VolleyError through the error listener instead of
            // throwing on the network thread.
            result = Response.error(new VolleyError("has no parser!"));
        } else {
            try {
                result = parser.parse(response);
            } catch (Throwable e) {
                result = Response.error(new ParseError(e));
            }
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        // A successful result is dropped silently when no listener was set, while errors still go
        // to the error listener given to the constructor.
        if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returned as given (the base class's empty map when unset), with no defaults added;
        // setHeaders keeps the caller's map, so later changes to it show up here.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public Priority getPriority() {
        return priority != null ? priority : super.getPriority();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // May be null. It is used only by the base getBody, and only when no explicit body is set.
        return params;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Without an explicit body, Volley's default form-encodes getParams(), or sends nothing
        // when that is null.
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

    public InternalRequest<T> setResponseListener(Response.Listener<T> responseListener) {
        this.responseListener = responseListener;
        return this;
    }

    public InternalRequest<T> setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public InternalRequest<T> setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public InternalRequest<T> setBody(byte[] body) {
        this.body = body;
        return this;
    }

    public InternalRequest<T> setBodyContentType(String bodyContentType) {
        this.bodyContentType = bodyContentType;
        return this;
    }

    public InternalRequest<T> setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }
}
