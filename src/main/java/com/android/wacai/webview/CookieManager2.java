package com.android.wacai.webview;

/**
 * Cookie access for a WebView engine, returned by WebViewFactory.getCookieManager.
 */
public interface CookieManager2 {

    void removeAllCookies();

    void setCookie(String url, String value);

    String getCookie2(String url);
}
