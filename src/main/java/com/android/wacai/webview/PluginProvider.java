/*
 * Supplies the plugin that serves as the navigation bar.
 */
package com.android.wacai.webview;

public interface PluginProvider {
    WebViewPlugin getNavBar();
}
