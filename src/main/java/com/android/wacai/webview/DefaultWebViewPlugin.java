/*
 * Implements a plugin that does nothing on init, context and title calls and starts with an empty
 * WebViewOption. It builds its NavBarLauncher lazily on the first getHelper call and then returns
 * that same instance on every later call.
 */
package com.android.wacai.webview;

import com.android.lanrovan.webview.utils.NavBarLauncher;

class DefaultWebViewPlugin implements WebViewPlugin {

    WebViewOption options;
    private NavBarLauncher helper;

    public DefaultWebViewPlugin() {
        options = new WebViewOption();
    }

    @Override
    public void init(WebViewContext ctx, WebViewOption opt) {

    }

    @Override
    public NavBarLauncher getHelper() {
        if (helper == null) {
            helper = new NavBarLauncher(this, null);
        }
        return helper;
    }

    @Override
    public void setWebViewContext(WebViewContext ctx) {

    }

    @Override
    public void setTitle(CharSequence title) {

    }
}
