/*
 * Builder for a request whose body bytes, content type, URL and method are all supplied by the
 * caller; the method is POST unless setMethod says otherwise. buildInternal lets RequestBuilder
 * create the request and then attaches the body and its type.
 */
package com.lanrovan.lib.wacvolley.builder;

import com.lanrovan.lib.wacvolley.toolbox.InternalRequest;

/**
 * Request with a ready-made byte body, sent to a full URL.
 */
public class ByteArrayRequestBuilder<T> extends RequestBuilder<T> {

    private byte[] body;
    private String bodyContentType;
    private String url;
    private int method = com.android.volley.Request.Method.POST;

    public ByteArrayRequestBuilder<T> setBody(byte[] body) {
        this.body = body;
        return this;
    }

    public ByteArrayRequestBuilder<T> setBodyContentType(String bodyContentType) {
        this.bodyContentType = bodyContentType;
        return this;
    }

    public ByteArrayRequestBuilder<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    public ByteArrayRequestBuilder<T> setMethod(int method) {
        this.method = method;
        return this;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    protected int getMethod() {
        return method;
    }

    @Override
    protected InternalRequest<T> buildInternal() {
        // Body and type are set on the request returned by super, after whatever the base builder
        // configures; null values are passed on as they are.
        InternalRequest<T> request = super.buildInternal();
        request.setBody(body);
        request.setBodyContentType(bodyContentType);
        return request;
    }
}
