package com.lanrovan.android.messagecentersdk.remote;

import java.lang.reflect.Type;

/**
 * Receives a JSON answer of the message server, parsed into getResponseType() when that is not
 * null, else into getResponseClass().
 */
public interface JsonResponseHandle<T> {
    Class getResponseClass();

    Type getResponseType();

    void onResult(boolean isCancel, boolean isSucceed, T result, String errMsg);
}
