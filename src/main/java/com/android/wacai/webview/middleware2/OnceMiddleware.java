/*
 * Runs doHandle only on the first handle call for each instance; every later call goes straight to
 * next.proceed(), so the chain still continues.
 */
package com.android.wacai.webview.middleware2;

import com.android.wacai.webview.WebViewContext;

public abstract class OnceMiddleware implements StepMiddleware {
    private boolean invoked = false;

    @Override
    public void handle(WebViewContext ctx, Stop stop, Next next) {
        if (!invoked) {
            invoked = true;
            doHandle(ctx, stop, next);
        } else {
            next.proceed();
        }
    }

    protected abstract void doHandle(WebViewContext ctx, Stop stop, Next next);
}
