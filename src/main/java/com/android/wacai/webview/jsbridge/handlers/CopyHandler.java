package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.jsapi.JsApiHandler;
import com.android.wacai.webview.jsapi.JsCallback;

import org.json.JSONObject;

/**
 * Stateless singleton with a private constructor; each bridge call is forwarded unchanged to
 * DefaultActions.handleCopy.
 */
final class CopyHandler implements JsApiHandler {
    private static final CopyHandler INSTANCE = new CopyHandler();

    private CopyHandler() {
    }

    public static JsApiHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handle(WebViewContext context, JSONObject params, JsCallback callback) {
        DefaultActions.handleCopy(context, params, callback);
    }
}
