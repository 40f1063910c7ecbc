/*
 * Initializes a WebViewPlugin with a freshly built WebViewOption on each call, changing only the
 * fields each method sets.
 */
package com.android.lanrovan.webview.utils;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewOption;
import com.android.wacai.webview.WebViewPlugin;

public class NavBarLauncher {
    private WebViewPlugin navBar;
    private WebViewContext context;

    public NavBarLauncher(WebViewPlugin navBar, WebViewContext ctx) {
        this.navBar = navBar;
        this.context = ctx;
    }

    /**
     * Enables the title; every other option keeps its WebViewOption default.
     */
    public void openPage() {
        WebViewOption option = new WebViewOption();
        option.titleEnabled = true;
        navBar.init(context, option);
    }

    /**
     * Turns the title off and passes the flag to cacheEnabled, not to any animation setting.
     */
    public void openPageAnimated(boolean anim) {
        WebViewOption option = new WebViewOption();
        option.titleEnabled = false;
        option.cacheEnabled = anim;
        navBar.init(context, option);
    }

    /**
     * Sets only the theme, so titleEnabled stays at its default.
     */
    public void openPageWithStyle(WebViewOption.Theme style) {
        WebViewOption option = new WebViewOption();
        option.theme = style;
        navBar.init(context, option);
    }
}
