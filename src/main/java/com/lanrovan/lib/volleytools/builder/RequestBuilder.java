/*
 * Base for builders of plain InternalRequest objects. Shared chained setters record listeners,
 * parser, retry policy, priority, caching and headers, and subclasses supply the HTTP method and
 * URL through getMethod and getUrl. build is final and delegates to buildInternal, which
 * subclasses may override to add settings while keeping the same entry point.
 */
package com.lanrovan.lib.volleytools.builder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.lanrovan.lib.volleytools.toolbox.InternalRequest;
import com.lanrovan.lib.volleytools.toolbox.ResponseParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class RequestBuilder<T> {
    
    protected Object tag;
    protected Response.Listener<T> responseListener;
    protected ResponseParser<T> parser;
    protected RetryPolicy retryPolicy;
    protected Request.Priority priority;
    protected boolean shouldCache;
    protected Map<String, String> headers;
    protected Response.ErrorListener errorListener;
    
    public RequestBuilder() {
        // Volley's no-argument DefaultRetryPolicy, with the library's default timeout, retry count
        // and backoff.
        retryPolicy = new DefaultRetryPolicy();
        priority = Request.Priority.NORMAL;
        shouldCache = false;
    }
    
    public RequestBuilder<T> setTag(Object tag) {
        this.tag = tag;
        return this;
    }
    
    public RequestBuilder<T> setResponseListener(Response.Listener<T> listener) {
        this.responseListener = listener;
        return this;
    }
    
    public RequestBuilder<T> setParser(ResponseParser<T> parser) {
        this.parser = parser;
        return this;
    }
    
    public RequestBuilder<T> setRetryPolicy(RetryPolicy policy) {
        this.retryPolicy = policy;
        return this;
    }
    
    public RequestBuilder<T> setPriority(Request.Priority priority) {
        this.priority = priority;
        return this;
    }
    
    public RequestBuilder<T> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }
    
    public RequestBuilder<T> setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }
    
    public RequestBuilder<T> addHeader(String headerKey, String headerValue) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(headerKey, headerValue);
        return this;
    }
    
    public RequestBuilder<T> setErrorListener(Response.ErrorListener listener) {
        this.errorListener = listener;
        return this;
    }
    
    /**
     * Read once per build, at build time, so a subclass returns whatever its fields hold at that
     * moment.
     */
    protected abstract int getMethod();
    
    protected abstract String getUrl();
    
    protected InternalRequest<T> buildInternal() {
        Map<String, String> requestHeaders = headers;
        // A null header map becomes an immutable empty map, so the request never gets null
        // headers.
        if (requestHeaders == null) {
            requestHeaders = Collections.<String, String>emptyMap();
        }
        
        // getMethod is called before getUrl; a null URL from getUrl is passed on unchanged.
        InternalRequest<T> request = new InternalRequest<T>(getMethod(), getUrl(), errorListener);
        request.setParser(parser);
        request.setResponseListener(responseListener);
        request.setPriority(priority);
        request.setHeaders(requestHeaders);
        request.setTag(tag);
        request.setRetryPolicy(retryPolicy);
        request.setShouldCache(shouldCache);
        
        return request;
    }
    
    public final Request<T> build() {
        return buildInternal();
    }

}
