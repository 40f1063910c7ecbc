package com.android.wacai.webview;

/**
 * Host callbacks for page creation and loading progress.
 */
public interface WebViewCallback {

    void onCreate();

    void onProgressChanged(int progress);
}
