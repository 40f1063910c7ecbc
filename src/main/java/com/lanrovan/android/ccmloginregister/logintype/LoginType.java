/*
 * Login methods with fixed integer codes returned by getValue; SMS is 11 and WEIXIN is 102.
 */
package com.lanrovan.android.ccmloginregister.logintype;

public enum LoginType {
    NONE(0),
    USERNAME(1),
    MOBILE(2),
    EMAIL(3),
    SMS(11),
    QQ(101),
    WEIXIN(102),
    WEIBO(103);

    private int value;

    LoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
