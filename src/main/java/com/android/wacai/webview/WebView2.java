/*
 * Abstracts a browser view so callers can load URLs with headers, run JavaScript, manage history
 * and reach the owning WebViewHost, context, JS bridge and pending tasks without depending on a
 * particular engine. WebSettings2 groups the engine settings that callers adjust, and
 * ScrollListener reports scroll changes.
 */
package com.android.wacai.webview;

import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;

import com.android.wacai.webview.api.JsBridge;

import java.util.Map;

public interface WebView2 {

    WebViewHost getHost();

    WebViewContext getWebViewContext();

    void setController(WebViewController controller);

    void loadUrl(String url, Map<String, String> headers);

    void loadUrlWithHeaders(String url, Map<String, String> headers);

    void setExtraHeaders(Map<String, String> headers);

    String getStartUrl();

    void goBack();

    boolean canGoBack();

    void clearHistory();

    WebSettings2 getSetting();

    Context getContext();

    View getView();

    /**
     * The callback receives the script's result; ScriptInjector passes null to ignore it.
     */
    void evaluateJavascript(String js, ValueCallback<String> callback);

    String getTitle();

    String getCurrentUrl();

    String getOriginalUrl();

    void reload();

    void stopLoading();

    void destroy();

    PendingTaskManager getPendingTasks();

    JsBridge getJsBridge();

    interface WebSettings2 {

        String getUserAgent();

        void setJavaScriptEnabled(boolean b);

        void setDomStorageEnabled(boolean b);

        void setDatabasePath(String path);

        void setCacheDir(String path);

        void setUserAgent(String str);

        void setAllowFileAccess(boolean b);

        void setLoadImages(boolean b);

        void setSupportZoom(boolean b);

        void setBuiltInZoomControls(boolean b);

        void setTextZoom(int textZoom);

        void setUseWideViewPort(boolean b);

        void setLoadWithOverviewMode(boolean b);

    }

    interface ScrollListener {

        /**
         * Receives the new and the previous horizontal and vertical scroll offsets.
         */
        void onScrollChanged(int x, int y, int oldX, int oldY);

    }
}
