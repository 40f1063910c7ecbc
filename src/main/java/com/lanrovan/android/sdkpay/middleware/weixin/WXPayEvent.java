/*
 * Carries a WeChat payment outcome over EventBus; PayThirdPayJSHandler passes only errorCode on to
 * the page.
 */
package com.lanrovan.android.sdkpay.middleware.weixin;

public class WXPayEvent {
    public String   errorString;
    public int      errorCode;

    public WXPayEvent(String errorString, int errorCode) {
        this.errorString = errorString;
        this.errorCode = errorCode;
    }
}
