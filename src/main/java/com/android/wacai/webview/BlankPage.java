/*
 * Loads a bundled blank HTML asset into a WebView2 and recognizes that page by an exact URL match,
 * so callers can tell it apart from real content.
 */
package com.android.wacai.webview;

import android.text.TextUtils;

public class BlankPage {

    public static void load(WebView2 webView) {
        webView.loadUrlWithHeaders("file:///android_asset/blank.html", null);
    }

    public static boolean isBlankUrl(String url) {
        return TextUtils.equals("file:///android_asset/blank.html", url);
    }

    public static String getFileName() {
        return "blank.html";
    }

}
