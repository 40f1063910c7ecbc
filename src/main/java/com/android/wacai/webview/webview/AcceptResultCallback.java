/*
 * Wraps a ValueCallback. Each value it receives is cast to Uri and passed, with the wrapped
 * callback, to WacWebChromeClient.deliverAcceptResult.
 */
package com.android.wacai.webview.webview;

import android.net.Uri;
import android.webkit.ValueCallback;

final class AcceptResultCallback implements ValueCallback {

    private final ValueCallback callback;

    private AcceptResultCallback(ValueCallback callback) {
        this.callback = callback;
    }

    public static ValueCallback create(ValueCallback callback) {
        return new AcceptResultCallback(callback);
    }

    /**
     * A non-null value that is not a Uri throws ClassCastException here, while null passes through
     * the cast.
     */
    public void onReceiveValue(Object value) {
        WacWebChromeClient.deliverAcceptResult(this.callback, (Uri) value);
    }
}
