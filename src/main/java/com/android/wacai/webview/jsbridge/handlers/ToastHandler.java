/*
 * Routes one bridge action to DefaultActions.log; handle forwards the page context, the call's
 * JSON params and the reply callback without reading them.
 */
package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;

import org.json.JSONObject;

/**
 * Stateless singleton with a private constructor; each bridge call is forwarded unchanged to
 * DefaultActions.log.
 */
final class ToastHandler implements JsApiHandler {
    private static final ToastHandler INSTANCE = new ToastHandler();

    private ToastHandler() {
    }

    public static JsApiHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handle(WebViewContext context, JSONObject params, JsCallback callback) {
        // This method itself sends no reply to the page.
        DefaultActions.log(context, params, callback);
    }
}
