package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.jsapi.JsApiHandler;
import com.android.wacai.webview.jsapi.JsCallback;

import org.json.JSONObject;

/**
 * Stateless singleton with a private constructor; every bridge call is forwarded unchanged to
 * DefaultActions.handleSetMenu.
 */
final class SetMenuHandler implements JsApiHandler {
    private static final SetMenuHandler INSTANCE = new SetMenuHandler();

    private SetMenuHandler() {
    }

    public static JsApiHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handle(WebViewContext context, JSONObject params, JsCallback callback) {
        DefaultActions.handleSetMenu(context, params, callback);
    }
}
