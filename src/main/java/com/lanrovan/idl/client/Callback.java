package com.lanrovan.idl.client;

import com.lanrovan.idl.service.ResultError;

import java.lang.reflect.Type;

/**
 * The last parameter of a service method: the request context, and the receiver of the answer.
 */
public interface Callback<T> extends RequestContext {
    void onSuccess(T result);

    void caught(ResultError rError, Throwable t);

    Type getType();

    RequestFilterChain getRequestFilterChain();

    void addBeforeFiler(RequestFilter f);

    void addAfterFiler(RequestFilter f);

    boolean isCancel();

    void cancel();
}
