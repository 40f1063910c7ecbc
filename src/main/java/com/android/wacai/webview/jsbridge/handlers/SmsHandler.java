package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.jsapi.JsApiHandler;
import com.android.wacai.webview.jsapi.JsCallback;

import org.json.JSONObject;

/**
 * Stateless singleton with a private constructor; each bridge call is forwarded unchanged to
 * DefaultActions.handleSms.
 */
final class SmsHandler implements JsApiHandler {
    private static final SmsHandler INSTANCE = new SmsHandler();

    private SmsHandler() {
    }

    public static JsApiHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handle(WebViewContext context, JSONObject options, JsCallback callback) {
        DefaultActions.handleSms(context, options, callback);
    }
}
