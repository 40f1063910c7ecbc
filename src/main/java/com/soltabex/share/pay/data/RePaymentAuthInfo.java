/*
 * A mutable holder for the WeChat app id and secret that IRePayInfo hands out.
 */
package com.soltabex.share.pay.data;

/**
 * 微信代付的认证参数。
 */
public class RePaymentAuthInfo {
    public String appID;
    public String appSecret;

    public RePaymentAuthInfo(String appID, String appSecret) {
        this.appID = appID;
        this.appSecret = appSecret;
    }
}
