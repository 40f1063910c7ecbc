/*
 * Wraps a ValueCallback. Each received value is cast to Uri and handed, together with the wrapped
 * callback, to WacWebChromeClient.deliverCaptureResult.
 */
package com.android.wacai.webview.webview;

import android.net.Uri;
import android.webkit.ValueCallback;

final class CaptureResultCallback implements ValueCallback {

    private final ValueCallback callback;

    private CaptureResultCallback(ValueCallback callback) {
        this.callback = callback;
    }

    public static ValueCallback create(ValueCallback callback) {
        return new CaptureResultCallback(callback);
    }

    /**
     * A non-null value that is not a Uri fails the cast with ClassCastException, and null is
     * forwarded as is.
     */
    public void onReceiveValue(Object value) {
        WacWebChromeClient.deliverCaptureResult(this.callback, (Uri) value);
    }
}
