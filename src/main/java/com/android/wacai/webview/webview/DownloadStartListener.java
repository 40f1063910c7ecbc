/*
 * Forwards each WebView download start, with all five arguments unchanged, to downloadFile on the
 * SystemWebViewImpl it was created with.
 */
package com.android.wacai.webview.webview;

import android.webkit.DownloadListener;

final class DownloadStartListener implements DownloadListener {
    private final SystemWebViewImpl impl;

    private DownloadStartListener(SystemWebViewImpl impl) {
        this.impl = impl;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static DownloadListener create(SystemWebViewImpl impl) {
        return new DownloadStartListener(impl);
    }

    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        this.impl.downloadFile(url, userAgent, contentDisposition, mimeType, contentLength);
    }
}
