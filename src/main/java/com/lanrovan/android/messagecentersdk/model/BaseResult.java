package com.lanrovan.android.messagecentersdk.model;

/**
 * The JSON answer of the message server: code 0 is success, data the payload.
 */
public class BaseResult<T> {
    public int code;
    public String error;
    public T data;

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
