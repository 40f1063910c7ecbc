/*
 * Routes one bridge action to DefaultActions.navigate, handing through the page context, the JSON
 * options and the reply callback as they arrive.
 */
package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;

import org.json.JSONObject;

/**
 * Stateless singleton with a private constructor; each bridge call is forwarded unchanged to
 * DefaultActions.navigate.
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
        // Neither options nor callback is checked here, and this method sends no reply.
        DefaultActions.navigate(context, options, callback);
    }
}
