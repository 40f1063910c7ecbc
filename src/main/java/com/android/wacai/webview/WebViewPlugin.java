package com.android.wacai.webview;

import com.android.lanrovan.webview.utils.NavBarLauncher;

/**
 * Per-host plugin that receives the context and options and supplies the nav bar launcher and
 * title.
 */
public interface WebViewPlugin {

    /**
     * an empty plugin
     */
    WebViewPlugin EMPTY = new DefaultWebViewPlugin();

    /**
     * @param options webView options
     */
    void init(WebViewContext ctx, WebViewOption options);

    /**
     * @return NavBarLauncher
     */
    NavBarLauncher getHelper();

    /**
     * @param title title of webView
     */
    void setTitle(CharSequence title);

    void setWebViewContext(WebViewContext ctx);
}
