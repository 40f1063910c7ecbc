/*
 * Turns the outcome of a token refresh into a bridge reply: the listener stores a web view context
 * and a callback, and when onResult reports a code and a message it hands all four to
 * CompatActions.respondWithCode.
 */
package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsCallback;
import com.lanrovan.lib.common.sdk.TokenErrorHandler;

final class ResultCallbackAction implements TokenErrorHandler.RefreshListener {
    private final WebViewContext context;
    private final JsCallback callback;

    private ResultCallbackAction(WebViewContext context, JsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Each call builds a fresh listener bound to exactly one callback.
     */
    public static TokenErrorHandler.RefreshListener create(WebViewContext context, JsCallback callback) {
        return new ResultCallbackAction(context, callback);
    }

    @Override
    public void onResult(int code, String message) {
        CompatActions.respondWithCode(this.context, this.callback, code, message);
    }
}
