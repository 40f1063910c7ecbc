/*
 * Declares the controller that WebView2.setController accepts: loading URLs with extra headers, a
 * hook that decides whether a URL load is overridden, and access to the host, context, bridge and
 * pending tasks.
 */
package com.android.wacai.webview;

import com.android.wacai.webview.api.JsBridge;

import java.util.Map;

public interface WebViewController {

    void loadUrl(String url, Map<String, String> extraHeaders);

    void setHeaders(Map<String, String> headers);

    Map<String, String> getHeaders();

    boolean shouldOverrideUrl(WebView2 webView, String url);

    String getStartUrl();

    String getCurrentUrl();

    PendingTaskManager getPendingTasks();

    WebViewHost getHost();

    WebViewContext getWebViewContext();

    void reload();

    JsBridge getJsBridge();
}
