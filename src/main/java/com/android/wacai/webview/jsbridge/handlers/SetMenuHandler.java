/*
 * Routes one bridge action to DefaultActions.popup, passing the page context, the call's JSON
 * params and the reply callback through handle unread.
 */
package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;

import org.json.JSONObject;

/**
 * Stateless singleton with a private constructor; every bridge call is forwarded unchanged to
 * DefaultActions.popup.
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
        // Any reply to the page must come from DefaultActions.popup; none is sent here.
        DefaultActions.popup(context, params, callback);
    }
}
