package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.jsapi.JsApiHandler;
import com.android.wacai.webview.jsapi.JsCallback;

import org.json.JSONObject;

/**
 * Stateless singleton with a private constructor; every bridge call is forwarded unchanged to
 * DefaultActions.handleOpenUrl.
 */
final class OpenUrlHandler implements JsApiHandler {
    private static final OpenUrlHandler INSTANCE = new OpenUrlHandler();

    private OpenUrlHandler() {
    }

    public static JsApiHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handle(WebViewContext context, JSONObject params, JsCallback callback) {
        DefaultActions.handleOpenUrl(context, params, callback);
    }
}
