/*
 * Default Callback base that keeps a per-call filter chain, a key/value context, the request
 * builder under construction and a cancel flag, and records the result type T used to decode
 * responses.
 */
package com.lanrovan.idl.client;

import com.squareup.okhttp.Request;
import com.lanrovan.idl.service.ResultError;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseCallback<T> implements Callback<T> {
    private final Type type;
    private final RequestFilterChain filterChain;
    private final Map<String, Object> ctxValues;

    private boolean cancel = false;
    private Request.Builder request = null;

    public BaseCallback() {
        // T is read from the generic superclass, so a subclass must extend BaseCallback with a
        // concrete type argument, as new BaseCallback<User>() {} does; a raw subclass fails the
        // ParameterizedType cast.
        final Type superType = getClass().getGenericSuperclass();
        type = ((ParameterizedType) superType).getActualTypeArguments()[0];
        filterChain = new RequestFilterChain();
        ctxValues = new HashMap<String, Object>();
    }

    @Override
    public RequestFilterChain getRequestFilterChain() {
        return filterChain;
    }

    @Override
    public void addBeforeFiler(RequestFilter f) {
        this.filterChain.addBefore(f);
    }

    @Override
    public void addAfterFiler(RequestFilter f) {
        this.filterChain.addAfter(f);
    }

    @Override
    public Type getType() {
        return type;
    }

    /**
     * Errors are dropped unless a subclass overrides this.
     */
    @Override
    public void caught(ResultError rError, Throwable t) {

    }

    @Override
    public Object get(String key) {
        return ctxValues.get(key);
    }

    @Override
    public void put(String key, Object value) {
        ctxValues.put(key, value);
    }

    @Override
    public Request.Builder getRequestBuilder() {
        return request;
    }

    @Override
    public void setRequestBuilder(Request.Builder req) {
        this.request = req;
    }

    @Override
    public boolean isCancel() {
        return cancel;
    }

    /**
     * If set before sending, RpcCall sends nothing; if set later, the response handler discards
     * the reply.
     */
    @Override
    public void cancel() {
        this.cancel = true;
    }
}
