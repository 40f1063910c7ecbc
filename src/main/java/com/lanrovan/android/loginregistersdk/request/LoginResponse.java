/*
 * Result of refreshTokenSync: code 0 means success, and a failed refresh sets code -1 with a
 * message.
 */
package com.lanrovan.android.loginregistersdk.request;

public final class LoginResponse {

    public int code = 0;
    public String msg = "";

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "LrLoginResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
