/*
 * Holds a process-wide WeChat app id and secret in static fields. Each init call registers a new
 * PayThirdPayJSHandler under the "pay" JS bridge name. setWxAppId should run before any WeChat
 * payment, because the handler reads getWxAppId when it creates its API object.
 */
package com.lanrovan.android.sdkpay.middleware.alipay;

import com.android.wacai.webview.jsbridge.handlers.JsHandlerRegistry;
import com.lanrovan.android.sdkpay.middleware.handler.PayThirdPayJSHandler;

/**
 * 支付轮子SDK
 */
public class PaySDK {

    public static String WX_APP_ID;
    public static String WX_APP_SECRET;

    public static void init() {
        JsHandlerRegistry.register("pay", new PayThirdPayJSHandler());// 调用第三方支付接口
    }

    public static void setWxAppId(String wxAppId) {
        WX_APP_ID = wxAppId;
    }

    public static void setWxAppSecret(String wxAppSecret) {
        WX_APP_SECRET = wxAppSecret;
    }

    public static String getWxAppId() {
        return WX_APP_ID;
    }

    public static String getWxAppSecret() {
        return WX_APP_SECRET;
    }
}
