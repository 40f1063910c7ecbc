/*
 * Adapts an RxJava Action1 so each emitted value is cast to Boolean and handed, with the stored
 * bridge callback, to DefaultActions.respondBoolean.
 */
package com.android.wacai.webview.jsbridge.handlers;

import com.android.lanrovan.webview.jsbridge2.JsCallback;

import rx.functions.Action1;

final class BooleanResultAction implements Action1 {
    private final JsCallback callback;

    private BooleanResultAction(JsCallback callback) {
        this.callback = callback;
    }

    public static Action1 create(JsCallback callback) {
        return new BooleanResultAction(callback);
    }

    @Override
    public void call(Object obj) {
        // A value that is not a Boolean fails the cast with ClassCastException.
        DefaultActions.respondBoolean(this.callback, (Boolean) obj);
    }
}
