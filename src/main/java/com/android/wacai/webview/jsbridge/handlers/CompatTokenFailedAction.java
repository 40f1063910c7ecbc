/*
 * Single shared JsApiHandler that passes each call unchanged to CompatActions.tokenFailed.
 */
package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;

import org.json.JSONObject;

final class CompatTokenFailedAction implements JsApiHandler {
    private CompatTokenFailedAction() {
    }

    /**
     * Built when the class loads; the private constructor keeps it the only instance.
     */
    private static final CompatTokenFailedAction INSTANCE = new CompatTokenFailedAction();

    public static JsApiHandler getInstance(){
        return INSTANCE;
    }

    @Override
    public void handle(WebViewContext ctx, JSONObject object, JsCallback callback) {
        CompatActions.tokenFailed(ctx, object, callback);
    }
}
