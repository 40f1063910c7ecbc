package com.android.wacai.webview.jsbridge.handlers;

import com.android.wacai.webview.WebViewContext;

import rx.functions.Action0;

/**
 * Captures a name and a context so CompatActions.finishWithMessage can run later as an Action0.
 */
final class BoundActionWithName implements Action0 {
    private final String name;
    private final WebViewContext context;

    private BoundActionWithName(String name, WebViewContext context) {
        this.name = name;
        this.context = context;
    }

    public static Action0 create(String name, WebViewContext context) {
        return new BoundActionWithName(name, context);
    }

    @Override
    public void call() {
        CompatActions.finishWithMessage(this.name, this.context);
    }
}
