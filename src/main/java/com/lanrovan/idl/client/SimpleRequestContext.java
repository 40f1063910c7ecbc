/*
 * RequestContext that keeps its values in a HashMap and its request builder in a plain field.
 */
package com.lanrovan.idl.client;

import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认的请求上下文
 */
public class SimpleRequestContext implements RequestContext {
    private Map<String, Object> ctxValues = new HashMap<String, Object>();
    /**
     * getRequestBuilder returns null until setRequestBuilder has been called.
     */
    private Request.Builder request = null;

    @Override
    public void put(String key, Object value) {
        ctxValues.put(key, value);
    }

    @Override
    public Object get(String key) {
        return ctxValues.get(key);
    }

    @Override
    public Request.Builder getRequestBuilder() {
        return request;
    }

    @Override
    public void setRequestBuilder(Request.Builder req) {
        this.request = req;
    }

}
