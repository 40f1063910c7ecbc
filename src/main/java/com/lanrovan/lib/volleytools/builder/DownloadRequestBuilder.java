/*
 * Collects the settings of a file download request through chained setters that each return this,
 * and turns them into a DownloadRequest in build. Defaults are a 20-second timeout with no
 * retries, NORMAL priority and GET, and caching is always switched off. The default and per-screen
 * VolleyTools queues refuse the built request, so it must be added to getHeavyTrafficQueue. Each
 * build call makes a new request from the builder's current fields.
 */
package com.lanrovan.lib.volleytools.builder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.lanrovan.lib.volleytools.toolbox.DownloadRequest;
import com.lanrovan.lib.volleytools.toolbox.ProgressListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownloadRequestBuilder {
    
    protected Object tag;
    protected ProgressListener<String> progressListener;
    protected Response.Listener<String> responseListener;
    protected RetryPolicy retryPolicy;
    protected Request.Priority priority;
    protected Map<String, String> headers;
    protected Response.ErrorListener errorListener;

    protected String url;
    /**
     * Default GET; setMethod passes any value through without checking it.
     */
    protected int method = DownloadRequest.Method.GET;
    /**
     * False unless set; passed unchanged to DownloadRequest.setResume.
     */
    protected boolean isResume;
    protected String target;
    protected byte[] body;
    protected String bodyContentType;
    protected Map<String, String> params;
    
    public DownloadRequestBuilder() {
        // Arguments are initial timeout in milliseconds, retry count and backoff multiplier: 20000
        // ms with 0 retries means one timeout ends the download with an error, and the 1.2
        // multiplier only has an effect if retries are raised.
        retryPolicy = new DefaultRetryPolicy(20 * 1000, 0, 1.2f);
        priority = DownloadRequest.Priority.NORMAL;
    }
    
    public DownloadRequestBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }
    
    public DownloadRequestBuilder setProgressListener(ProgressListener<String> listener) {
        this.progressListener = listener;
        return this;
    }
    
    public DownloadRequestBuilder setResponseListener(Response.Listener<String> listener) {
        this.responseListener = listener;
        return this;
    }
    
    public DownloadRequestBuilder setRetryPolicy(RetryPolicy policy) {
        this.retryPolicy = policy;
        return this;
    }
    
    public DownloadRequestBuilder setPriority(Request.Priority priority) {
        this.priority = priority;
        return this;
    }
    
    public DownloadRequestBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }
    
    /**
     * Creates a HashMap on first use; after setHeaders, new headers are put into the caller's map,
     * which must then allow put.
     */
    public DownloadRequestBuilder addHeader(String headerKey, String headerValue) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(headerKey, headerValue);
        return this;
    }
    
    public DownloadRequestBuilder setErrorListener(Response.ErrorListener listener) {
        this.errorListener = listener;
        return this;
    }
    
    public DownloadRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }
    
    public DownloadRequestBuilder setMethod(int method) {
        this.method = method;
        return this;
    }
    
    public DownloadRequestBuilder setResume(boolean isResume) {
        this.isResume = isResume;
        return this;
    }
    
    public DownloadRequestBuilder setTarget(String target) {
        this.target = target;
        return this;
    }
    
    public DownloadRequestBuilder setBody(byte[] body) {
        this.body = body;
        return this;
    }
    
    public DownloadRequestBuilder setBodyContentType(String contentType) {
        this.bodyContentType = contentType;
        return this;
    }
    
    public DownloadRequestBuilder setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }
    
    public final Request<String> build() {
        // A null header map becomes an immutable empty map, so the request always receives a
        // non-null map.
        Map<String, String> requestHeaders = headers;
        if (requestHeaders == null) {
            requestHeaders = Collections.<String, String>emptyMap();
        }
        
        // The error listener goes in through the constructor; every other setting is applied by
        // setters afterwards.
        DownloadRequest request = new DownloadRequest(method, url, errorListener);
        
        request.setResume(isResume);
        request.setTarget(target);
        request.setResponseListener(responseListener);
        request.setPriority(priority);
        request.setHeaders(requestHeaders);
        request.setTag(tag);
        request.setRetryPolicy(retryPolicy);
        // Fixed to false whatever else is set; this builder has no caching setter.
        request.setShouldCache(false);
        request.setProgressListener(progressListener);
        // params, body and bodyContentType are handed over as they are, null included; build does
        // not choose between them.
        request.setParams(params);
        request.setBody(body);
        request.setBodyContentType(bodyContentType);
        
        return request;
    }

}
