package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;

import rx.functions.Action0;

/**
 * Captures a context so DefaultActions.closeWebView can be invoked later as an Action0.
 */
final class RunAction implements Action0 {
    private final WebViewContext context;

    private RunAction(WebViewContext context) {
        this.context = context;
    }

    public static Action0 create(WebViewContext context) {
        return new RunAction(context);
    }

    @Override
    public void call() {
        DefaultActions.closeWebView(this.context);
    }
}
