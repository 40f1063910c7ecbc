package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.jsapi.JsApiHandler;
import com.android.wacai.webview.jsapi.JsCallback;

import org.json.JSONObject;

/**
 * Stateless singleton with a private constructor; every bridge call is forwarded unchanged to
 * DefaultActions.handleLocation.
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
        DefaultActions.handleLocation(context, options, callback);
    }
}
