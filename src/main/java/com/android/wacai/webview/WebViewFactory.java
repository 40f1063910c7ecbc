package com.android.wacai.webview;

import android.content.Context;

/**
 * Creates WebView2 instances for a Context and supplies the matching cookie manager.
 */
public interface WebViewFactory {

    CookieManager2 getCookieManager();

    WebView2 createWebView(Context context);
}
