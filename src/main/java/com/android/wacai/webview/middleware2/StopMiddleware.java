/*
 * Middleware variant given only Stop, with no Next continuation to proceed.
 */
package com.android.wacai.webview.middleware2;

import com.android.wacai.webview.WebViewContext;

public interface StopMiddleware extends Middleware {
    void handle(WebViewContext ctx, Stop stop);
}
