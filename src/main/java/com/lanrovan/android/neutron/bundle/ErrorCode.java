/*
 * Fixed error codes with their messages, used for reporting and for building NeutronError. Codes
 * are not unique, because two entries share 400, so compare the constants rather than their
 * getCode values.
 */
package com.lanrovan.android.neutron.bundle;

/**
 * 错误码，事件错误码1～999，模块错误码大于999
 *
 */
public enum ErrorCode {
    UNKNOW_ERROR(1, "未知错误"),
    URL_ERROR(400, "传入非统跳URL"),
    URL_PARAMETER_ERROR(400, "调用URL参数错误"),
    CONFIG_NOT_CREATE(500, "统跳配置没有生成"),
    TARGET_NOT_IMPLEMENT(404, "未找到对应的target实现");

    private int code;
    private String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Renders, for example, TARGET_NOT_IMPLEMENT as "[code=404, message=未找到对应的target实现]".
        return "[code=" + code + ", message=" + message + "]";
    }
}
