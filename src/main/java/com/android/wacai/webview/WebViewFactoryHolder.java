package com.android.wacai.webview;

import com.android.wacai.webview.webview.SystemWebViewFactory;

/**
 * Holds the WebViewFactory in a volatile field so other threads see its current value;
 * construction sets the system WebView factory as the default.
 */
public class WebViewFactoryHolder {

    private volatile WebViewFactory webViewFactory;

    WebViewFactoryHolder() {
        webViewFactory = new SystemWebViewFactory();
    }

    public WebViewFactory getFactory() {
        return webViewFactory;
    }
}
