/*
 * Declares a cookie store that reads and writes cookie values per URL and can flush them.
 */
package com.android.wacai.webview;

public interface CookieManager2 {

    void flush();

    void setCookie(String url, String value);

    String getCookie(String url);
}
