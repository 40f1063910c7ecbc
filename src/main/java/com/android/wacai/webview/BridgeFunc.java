/*
 * Adapts a two-argument callback into a call to MiddlewareChain.proceed, binding a WebViewContext
 * and a chain position when created, so each call only supplies the middleware and stop objects.
 */
package com.android.wacai.webview;

import com.android.wacai.webview.middleware2.Middleware;
import com.android.wacai.webview.middleware2.Stop;

import rx.functions.Func2;

final class BridgeFunc implements g {

    private final WebViewContext context;
    private final int position;

    private BridgeFunc(WebViewContext context, int position) {
        this.context = context;
        this.position = position;
    }

    @Override
    public Object a(Object middleware, Object stop) {
        return MiddlewareChain.proceed(context, position, (Middleware) middleware, (Stop) stop);
    }

    public static g create(WebViewContext ctx, int pos) {
        return new BridgeFunc(ctx, pos);
    }
}
