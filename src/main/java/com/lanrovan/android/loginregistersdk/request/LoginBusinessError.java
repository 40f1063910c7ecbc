/*
 * Business error carrying the server's code, message and an optional tips value. getMessage
 * supplies a built-in text for known codes when the server sent none.
 */
package com.lanrovan.android.loginregistersdk.request;

import android.text.TextUtils;

import com.lanrovan.lib.wacvolley.builder.JsonObjectRequestBuilder;

public class LoginBusinessError extends JsonObjectRequestBuilder.BusinessError {

    private int code;
    private String message;
    /**
     * Null for uploads. For JSON requests it is "" when the reply has no tips.
     */
    private String tips;

    public LoginBusinessError(int code, String message, String tips) {
        super(code, message);
        this.code = code;
        this.message = message;
        this.tips = tips;
    }

    public String getTips() { return this.tips;}

    public int getCode() {
        return this.code;
    }

    @Override
    public String getMessage() {
        // A null or empty message is replaced once and stored in the field, so later calls return
        // the same text. Codes 5004 and 5005 give "login expired, please log in again", 2009 gives
        // "wrong verification code", 1001 gives "unknown error", and any other code gives "server
        // busy, try again later".
        if (TextUtils.isEmpty(message)) {
            switch (code) {
                case 2009:
                    message = "验证码错误";
                    break;
                case 5005:
                    message = "登录已过期，请重新登录";
                    break;
                case 5004:
                    message = "登录已过期，请重新登录";
                    break;
                case 1001:
                    message = "未知错误";
                    break;
                default:
                    message = "服务器忙，请稍后重试!";
                    break;
            }
        }
        return message;
    }
}
