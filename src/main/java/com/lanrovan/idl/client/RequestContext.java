/*
 * Per-request scratch space holding values by key plus the OkHttp request builder that filters
 * read and replace.
 */
package com.lanrovan.idl.client;

import com.squareup.okhttp.Request;

public interface RequestContext {
    public void put(String key, Object value);
    public Object get(String key);

    /**
     * 获得okHttp请求builder
     */
    public Request.Builder getRequestBuilder();

    /**
     * 设置okHttp请求builder
     */
    public void setRequestBuilder(Request.Builder builder);
}
