package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.jsapi.JsApiHandler;
import com.android.wacai.webview.jsapi.JsCallback;

import org.json.JSONObject;

/**
 * Stateless singleton with a private constructor; each bridge call is forwarded unchanged to
 * DefaultActions.handleLogin.
 */
final class LoginHandler implements JsApiHandler {
    private static final LoginHandler INSTANCE = new LoginHandler();

    private LoginHandler() {
    }

    public static JsApiHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handle(WebViewContext context, JSONObject params, JsCallback callback) {
        DefaultActions.handleLogin(context, params, callback);
    }
}
