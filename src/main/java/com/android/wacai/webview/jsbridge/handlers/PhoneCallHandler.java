/*
 * Routes one bridge action to DefaultActions.tel, handing the page context, the JSON options and
 * the reply callback through handle exactly as received.
 */
package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;

import org.json.JSONObject;

/**
 * Stateless singleton with a private constructor; every bridge call is forwarded unchanged to
 * DefaultActions.tel.
 */
final class PhoneCallHandler implements JsApiHandler {
    /**
     * One eagerly built instance serves every call; the class has no other fields, so no per-call
     * state is carried between calls.
     */
    private static final PhoneCallHandler INSTANCE = new PhoneCallHandler();

    private PhoneCallHandler() {
    }

    public static JsApiHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handle(WebViewContext context, JSONObject options, JsCallback callback) {
        DefaultActions.tel(context, options, callback);
    }
}
