/*
 * Routes one bridge action to DefaultActions.logout; the context, the JSON options and the reply
 * callback arrive through handle and leave unchanged, so all the behaviour lies in that routine.
 */
package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;

import org.json.JSONObject;

/**
 * Stateless singleton with a private constructor; every bridge call is forwarded unchanged to
 * DefaultActions.logout.
 */
final class FinishHandler implements JsApiHandler {
    private static final FinishHandler INSTANCE = new FinishHandler();

    private FinishHandler() {
    }

    /**
     * Returns the eagerly created shared instance.
     */
    public static JsApiHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handle(WebViewContext context, JSONObject options, JsCallback callback) {
        DefaultActions.logout(context, options, callback);
    }
}
