package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.jsapi.JsApiHandler;
import com.android.wacai.webview.jsapi.JsCallback;

import org.json.JSONObject;

/**
 * Stateless singleton with a private constructor; every bridge call is forwarded unchanged to
 * DefaultActions.handleShowLoading.
 */
final class ShowLoadingHandler implements JsApiHandler {
    private static final ShowLoadingHandler INSTANCE = new ShowLoadingHandler();

    private ShowLoadingHandler() {
    }

    public static JsApiHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handle(WebViewContext context, JSONObject options, JsCallback callback) {
        DefaultActions.handleShowLoading(context, options, callback);
    }
}
