/*
 * Assembles a multipart upload request. Chained setters record listeners, parser, retry policy,
 * priority, caching, headers, charset, URL and method, while the addPart overloads append text
 * fields, files or streams to one UploadMultipartEntity created with the builder. build creates a
 * MultiPartRequest and applies every recorded setting and the entity to it. The default and
 * per-screen VolleyTools queues refuse this request type, so it goes to getHeavyTrafficQueue.
 */
package com.lanrovan.lib.volleytools.builder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.lanrovan.lib.volleytools.toolbox.MultiPartRequest;
import com.lanrovan.lib.volleytools.toolbox.ProgressListener;
import com.lanrovan.lib.volleytools.toolbox.ResponseParser;
import com.lanrovan.lib.volleytools.toolbox.UploadMultipartEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MultiPartRequestBuilder<T> {

    /**
     * Passed to the request as its protocol charset unless setProtocolCharset changes it.
     */
    protected String protocolCharset = "utf-8";
    protected Object tag;
    protected ProgressListener<T> progressListener;
    protected Response.Listener<T> responseListener;
    /**
     * Turns the response into T; build passes it on even when it was never set.
     */
    protected ResponseParser<T> parser;
    protected RetryPolicy retryPolicy;
    protected Request.Priority priority;
    protected boolean shouldCache;
    protected Map<String, String> headers;
    protected Response.ErrorListener errorListener;

    protected String url;
    /**
     * Left at Java's default 0, which is Volley's Request.Method.GET value, unless setMethod is
     * called.
     */
    protected int method;
    /**
     * Created once per builder and never replaced, so parts accumulate across addPart calls and
     * every build hands the same entity object to its request.
     */
    protected UploadMultipartEntity entity;
    
    public MultiPartRequestBuilder() {
        // 60000 ms initial timeout with 0 retries, three times the download builder's window; one
        // timeout ends the upload with an error.
        retryPolicy = new DefaultRetryPolicy(60 * 1000, 0, 1.2f);
        priority = MultiPartRequest.Priority.NORMAL;
        shouldCache = false;
        entity = new UploadMultipartEntity();
    }
    
    public MultiPartRequestBuilder<T> setTag(Object tag) {
        this.tag = tag;
        return this;
    }
    
    public MultiPartRequestBuilder<T> setProgressListener(ProgressListener<T> listener) {
        this.progressListener = listener;
        return this;
    }
    
    public MultiPartRequestBuilder<T> setResponseListener(Response.Listener<T> listener) {
        this.responseListener = listener;
        return this;
    }
    
    public MultiPartRequestBuilder<T> setParser(ResponseParser<T> parser) {
        this.parser = parser;
        return this;
    }
    
    public MultiPartRequestBuilder<T> setRetryPolicy(RetryPolicy policy) {
        this.retryPolicy = policy;
        return this;
    }
    
    public MultiPartRequestBuilder<T> setPriority(Request.Priority priority) {
        this.priority = priority;
        return this;
    }
    
    public MultiPartRequestBuilder<T> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }
    
    public MultiPartRequestBuilder<T> setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }
    
    public MultiPartRequestBuilder<T> addHeader(String headerKey, String headerValue) {
        // Created lazily; after setHeaders, new headers go into the caller's own map.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(headerKey, headerValue);
        return this;
    }
    
    public MultiPartRequestBuilder<T> setErrorListener(Response.ErrorListener listener) {
        this.errorListener = listener;
        return this;
    }
    
    public MultiPartRequestBuilder<T> setProtocolCharset(String protocolCharset) {
        this.protocolCharset = protocolCharset;
        return this;
    }
    
    public MultiPartRequestBuilder<T> setUrl(String url) {
        this.url = url;
        return this;
    }
    
    public MultiPartRequestBuilder<T> setMethod(int method) {
        this.method = method;
        return this;
    }
    
    public MultiPartRequestBuilder<T> addPart(String key, String value) {
        entity.addPart(key, value);
        return this;
    }
    
    /**
     * The file overloads forward to the entity unchanged; contentType and customFileName reach it
     * exactly as given.
     */
    public MultiPartRequestBuilder<T> addPart(String key, File file) {
        entity.addPart(key, file);
        return this;
    }
    
    public MultiPartRequestBuilder<T> addPart(String key, File file, String contentType) {
        entity.addPart(key, file, contentType);
        return this;
    }
    
    public MultiPartRequestBuilder<T> addPart(String key, File file, String contentType, String customFileName) {
        entity.addPart(key, file, contentType, customFileName);
        return this;
    }
    
    /**
     * An IOException thrown by the entity while adding the stream is propagated to the caller.
     */
    public MultiPartRequestBuilder<T> addPart(String key, String fileName, InputStream in, String type) throws IOException {
        entity.addPart(key, fileName, in, type);
        return this;
    }
    
    public final Request<T> build() {
        Map<String, String> requestHeaders = headers;
        // A null header map becomes an immutable empty map, so the request always gets a non-null
        // map.
        if (requestHeaders == null) {
            requestHeaders = Collections.<String, String>emptyMap();
        }
        
        MultiPartRequest<T> request = new MultiPartRequest<T>(method, url, errorListener);
        request.setProtocolCharset(protocolCharset);
        request.setParser(parser);
        request.setResponseListener(responseListener);
        request.setPriority(priority);
        request.setHeaders(requestHeaders);
        request.setTag(tag);
        request.setRetryPolicy(retryPolicy);
        // Unlike the download builder, caching here follows shouldCache, which is false by
        // default.
        request.setShouldCache(shouldCache);
        request.setProgressListener(progressListener);
        request.setUploadMultipartEntity(entity);
        
        return request;
    }

}
