/*
 * Wraps a ValueCallback. Each value it receives is cast to Uri and passed, together with the
 * wrapped callback, to WacWebChromeClient.deliverDefaultResult.
 */
package com.android.wacai.webview.webview;

import android.net.Uri;
import android.webkit.ValueCallback;

final class DefaultResultCallback implements ValueCallback {

    private final ValueCallback callback;

    private DefaultResultCallback(ValueCallback callback) {
        this.callback = callback;
    }

    public static ValueCallback create(ValueCallback callback) {
        return new DefaultResultCallback(callback);
    }

    /**
     * A non-null value that is not a Uri throws ClassCastException, and null is forwarded
     * unchanged.
     */
    public void onReceiveValue(Object value) {
        WacWebChromeClient.deliverDefaultResult(this.callback, (Uri) value);
    }
}
