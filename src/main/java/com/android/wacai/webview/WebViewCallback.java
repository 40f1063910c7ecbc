package com.android.wacai.webview;

/**
 * Returned by WebViewHost.getTheme to hide the view and report loading progress.
 */
public interface WebViewCallback {

    void hide();

    void setProgress(int progress);
}
