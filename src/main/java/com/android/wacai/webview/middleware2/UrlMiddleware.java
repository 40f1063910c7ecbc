/*
 * Turns a yes-or-no shouldIntercept check into the UrlInterceptMiddleware contract: on true, Stop
 * runs before that same true is returned.
 */
package com.android.wacai.webview.middleware2;

import com.android.wacai.webview.WebViewContext;

public abstract class UrlMiddleware implements UrlInterceptMiddleware {
    @Override
    public boolean handle(WebViewContext ctx, String url, Stop stop) {
        boolean intercept = shouldIntercept(ctx, url);
        if (intercept) {
            stop.run();
        }
        return intercept;
    }

    public abstract boolean shouldIntercept(WebViewContext ctx, String url);
}
