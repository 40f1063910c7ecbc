/*
 * Routes each received value, cast to Uri, to onFileChosen on the WacWebChromeClient it was
 * created for. A non-Uri value throws ClassCastException.
 */
package com.android.wacai.webview.webview;

import android.net.Uri;
import android.webkit.ValueCallback;

final class FileChosenCallback implements ValueCallback {

    private final WacWebChromeClient client;

    private FileChosenCallback(WacWebChromeClient client) {
        this.client = client;
    }

    public static ValueCallback create(WacWebChromeClient client) {
        return new FileChosenCallback(client);
    }

    public void onReceiveValue(Object value) {
        this.client.onFileChosen((Uri) value);
    }
}
