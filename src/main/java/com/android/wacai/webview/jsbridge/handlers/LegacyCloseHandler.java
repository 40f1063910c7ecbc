/*
 * Binds one bridge action to CompatActions.transformBackToCloseWithMessage, so calls routed here
 * take the compatibility path instead of a DefaultActions routine; context, options and callback
 * go through unread.
 */
package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;

import org.json.JSONObject;

/**
 * Stateless singleton with a private constructor; every bridge call is passed as received to
 * CompatActions.transformBackToCloseWithMessage.
 */
final class LegacyCloseHandler implements JsApiHandler {
    /**
     * Built eagerly once and shared by every getInstance caller.
     */
    private static final LegacyCloseHandler INSTANCE = new LegacyCloseHandler();

    private LegacyCloseHandler() {
    }

    public static JsApiHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handle(WebViewContext context, JSONObject options, JsCallback callback) {
        CompatActions.transformBackToCloseWithMessage(context, options, callback);
    }
}
