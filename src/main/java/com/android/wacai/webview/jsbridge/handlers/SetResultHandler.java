/*
 * Routes one bridge action to DefaultActions.setResult; handle hands over the page context, the
 * JSON options and the reply callback exactly as the bridge gave them.
 */
package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;

import org.json.JSONObject;

/**
 * Stateless singleton with a private constructor; every bridge call is forwarded unchanged to
 * DefaultActions.setResult.
 */
final class SetResultHandler implements JsApiHandler {
    private static final SetResultHandler INSTANCE = new SetResultHandler();

    private SetResultHandler() {
    }

    public static JsApiHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handle(WebViewContext context, JSONObject options, JsCallback callback) {
        // No validation of options happens before this call.
        DefaultActions.setResult(context, options, callback);
    }
}
