package com.lanrovan.idl.client;

import com.d.auth.u;

public interface RequestContext {
    public void put(String key, Object value);
    public Object get(String key);

    /**
     * 获得okHttp请求builder
     */
    public u.a_2 getRequestBuilder();

    /**
     * 设置okHttp请求builder
     */
    public void setRequestBuilder(u.a_2 builder);
}
