/*
 * Matches the public static, WebView2-first shape that JsBridge's pipe collects, letting the page
 * forward bridge messages to the view's JsBridge; views without one ignore them.
 */
package com.android.wacai.webview.jsbridge;

import com.android.wacai.webview.WebView2;

public class JsBridgePipe {
    public static void handleMessageFromJs(WebView2 webView, String data, String responseId, String responseData, String callbackId, String handlerName) {
        if (webView.getJsBridge() != null) {
            webView.getJsBridge().handleMessage(data, responseId, responseData, callbackId, handlerName);
        }
    }
}
