/*
 * An Rx Action0 that captures a SyncUIThreadSystemWebViewImpl, a url and a ValueCallback when it
 * is created. It uses them only when call runs, so the work can be deferred until the action is
 * invoked.
 */
package com.android.wacai.webview.webview;

import android.webkit.ValueCallback;

final class LoadUrlAction implements rx.functions.Action0 {

    private final SyncUIThreadSystemWebViewImpl impl;
    private final String url;
    private final ValueCallback callback;

    private LoadUrlAction(SyncUIThreadSystemWebViewImpl impl, String url, ValueCallback callback) {
        this.impl = impl;
        this.url = url;
        this.callback = callback;
    }

    public static rx.functions.Action0 create(SyncUIThreadSystemWebViewImpl impl, String url, ValueCallback callback) {
        return new LoadUrlAction(impl, url, callback);
    }

    @Override
    public void call() {
        // Passes the stored url and callback to evaluateScriptSuper unchanged.
        impl.evaluateScriptSuper(this.url, this.callback);
    }
}
