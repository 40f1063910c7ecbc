package com.android.wacai.webview;

/**
 * Callbacks for the start of a page load, its finish with the URL, and errors.
 */
public interface WebViewListener {

    void onPageStart();

    void onPageFinished(String url);

    void onError();
}
