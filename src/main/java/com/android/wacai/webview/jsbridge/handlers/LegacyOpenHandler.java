package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.jsapi.JsApiHandler;
import com.android.wacai.webview.jsapi.JsCallback;

import org.json.JSONObject;

/**
 * Stateless singleton with a private constructor; every bridge call is forwarded unchanged to
 * CompatActions.handleLegacyOpen.
 */
final class LegacyOpenHandler implements JsApiHandler {
    private static final LegacyOpenHandler INSTANCE = new LegacyOpenHandler();

    private LegacyOpenHandler() {
    }

    public static JsApiHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handle(WebViewContext context, JSONObject options, JsCallback callback) {
        CompatActions.handleLegacyOpen(context, options, callback);
    }
}
