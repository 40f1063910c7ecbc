/*
 * Bundles a WebView2 with per-view state: a BooleanStore of flags, a ScriptInjector of queued
 * scripts and a tag. Each context creates its own flag and script holders, and getHost forwards to
 * the web view.
 */
package com.android.wacai.webview;

public class WebViewContext {

    private WebView2 webView;
    private String tag;
    private BooleanStore flags;
    private ScriptInjector scripts;

    public WebViewContext(WebView2 webView) {
        this.scripts = new ScriptInjector();
        this.webView = webView;
        this.flags = new BooleanStore();
    }

    public BooleanStore getFlags() {
        return flags;
    }

    public WebView2 getWebView() {
        return webView;
    }

    public WebViewHost getHost() {
        return webView.getHost();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ScriptInjector getScripts() {
        return scripts;
    }
}
