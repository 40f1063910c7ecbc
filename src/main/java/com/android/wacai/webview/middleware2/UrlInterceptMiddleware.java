/*
 * Middleware asked about each URL, returning a boolean alongside a Stop continuation.
 */
package com.android.wacai.webview.middleware2;

import com.android.wacai.webview.WebViewContext;

public interface UrlInterceptMiddleware extends Middleware {
    boolean handle(WebViewContext ctx, String url, Stop stop);
}
