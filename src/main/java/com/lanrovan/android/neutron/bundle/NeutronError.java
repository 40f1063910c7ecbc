/*
 * An Error that carries an int code and its own message. The message is kept in a field and
 * returned by getMessage, because the super constructor receives none.
 */
package com.lanrovan.android.neutron.bundle;

/**
 * 错误定义
 */
public final class NeutronError extends Error {
    private final int code;
    private final String message;

    public NeutronError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
