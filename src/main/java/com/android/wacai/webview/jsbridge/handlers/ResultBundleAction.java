/*
 * Adapts an RxJava Action2 so that a result code and a Bundle arriving later are handed, with the
 * stored bridge callback, to DefaultActions.respondWithBundle.
 */
package com.android.wacai.webview.jsbridge.handlers;

import android.os.Bundle;

import com.android.lanrovan.webview.jsbridge2.JsCallback;

import rx.functions.Action2;

final class ResultBundleAction implements Action2 {
    private final JsCallback callback;

    private ResultBundleAction(JsCallback callback) {
        this.callback = callback;
    }

    public static Action2 create(JsCallback callback) {
        return new ResultBundleAction(callback);
    }

    @Override
    public void call(Object resultCode, Object data) {
        // Either cast throws ClassCastException if the emitted values are of other types.
        DefaultActions.respondWithBundle(this.callback, (Integer) resultCode, (Bundle) data);
    }
}
