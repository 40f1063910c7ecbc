/*
 * Routes one bridge action to DefaultActions.isLogin; whatever the page sends in options reaches
 * that routine unread, together with the context and the reply callback.
 */
package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;

import org.json.JSONObject;

/**
 * Stateless singleton with a private constructor; every bridge call is forwarded unchanged to
 * DefaultActions.isLogin.
 */
final class LocationHandler implements JsApiHandler {
    private static final LocationHandler INSTANCE = new LocationHandler();

    private LocationHandler() {
    }

    public static JsApiHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handle(WebViewContext context, JSONObject options, JsCallback callback) {
        // This method sends no reply of its own to the page.
        DefaultActions.isLogin(context, options, callback);
    }
}
