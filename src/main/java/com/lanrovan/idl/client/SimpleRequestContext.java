package com.lanrovan.idl.client;

import com.d.auth.u;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认的请求上下文
 */
public class SimpleRequestContext implements RequestContext {
    private Map<String, Object> ctxValues = new HashMap<String, Object>();
    private u.a_2 request = null;

    @Override
    public void put(String key, Object value) {
        ctxValues.put(key, value);
    }

    @Override
    public Object get(String key) {
        return ctxValues.get(key);
    }

    @Override
    public u.a_2 getRequestBuilder() {
        return request;
    }

    @Override
    public void setRequestBuilder(u.a_2 req) {
        this.request = req;
    }

}
