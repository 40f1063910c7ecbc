/*
 * Enumerates login types and converts between three numbering schemes: the enum's own getValue()
 * numbers, the front-end codes read by fromValue, and the 101–103 social codes that also map to
 * AuthType. Unknown inputs fall back rather than throw, giving NORMAL for the LoginType lookups
 * and null for the AuthType ones.
 */
package com.lanrovan.android.loginregistersdk;

import com.soltabex.share.AuthType;

import java.io.Serializable;

/**
 * getValue() numbers are not the codes fromValue() reads (the front-end codes). For example,
 * fromValue(1) gives USERNAME, whose getValue() is 6; fromTypeValue reads getValue() numbers.
 */
public enum LoginType implements Serializable {
    NORMAL(0),
    QQ(1),
    SINA(2),
    TECENT_WEIBO(3),
    WEIXIN(4),
    REGISTER(5),
    USERNAME(6),
    MOBILE(7),
    EMAIL(8),
    SMS(9),
    NONE(10);

    private int value = 0;

    LoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static AuthType toAuthTypeFromCode(int code) {
        AuthType authType = null;
        // The 101–103 codes match the ones fromValue maps to QQ, WEIXIN and SINA.
        if (code == 101) {
            authType = AuthType.TYPE_QQ;
        } else if (code == 102) {
            authType = AuthType.TYPE_WEIXIN;
        } else if (code == 103) {
            authType = AuthType.TYPE_SINA_WEIBO;
        }
        return authType;
    }

    public static AuthType toAuthTypeFromLoginType(LoginType loginType) {
        AuthType authType = null;
        // Only QQ, SINA and WEIXIN have an AuthType; TECENT_WEIBO and every other type give null.
        if (QQ == loginType) {
            authType = AuthType.TYPE_QQ;
        } else if (SINA == loginType) {
            authType = AuthType.TYPE_SINA_WEIBO;
        } else if (WEIXIN == loginType) {
            authType = AuthType.TYPE_WEIXIN;
        }
        return authType;
    }

    /**
     * The type whose getValue() is value (the stored codes); NORMAL for any other value.
     */
    public static LoginType fromTypeValue(int value) {
        for (LoginType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NORMAL;
    }

    public static LoginType fromValue(int value){
        LoginType type = NORMAL;
        // Code 0 gives NONE here, while an unrecognised code such as 4 gives NORMAL.
        if(value == 0){
            type = NONE;
        }else if(value == 1){
            type = USERNAME;
        }else if(value == 2){
            type = MOBILE;
        }else if(value == 3){
            type = EMAIL;
        }else if(value == 11){
            // Front-end code 11 maps to SMS, whose getValue() is 9.
            type = SMS;
        }else if(value == 101){
            type = QQ;
        }else if(value == 102){
            type = WEIXIN;
        }else if(value == 103){
            type = SINA;
        }
        return type;
    }
}
