/*
 * Binds one bridge action to CompatActions.setNavTitle; handle forwards the page context, the JSON
 * options and the reply callback exactly as the bridge supplied them.
 */
package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;

import org.json.JSONObject;

/**
 * Stateless singleton with a private constructor; every bridge call is forwarded unchanged to
 * CompatActions.setNavTitle.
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
        // Neither options nor callback is null-checked before this call.
        CompatActions.setNavTitle(context, options, callback);
    }
}
