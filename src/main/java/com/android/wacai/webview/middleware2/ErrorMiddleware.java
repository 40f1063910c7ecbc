/*
 * Middleware variant whose handleError gets the context and Stop and Next continuations.
 */
package com.android.wacai.webview.middleware2;

import com.android.wacai.webview.WebViewContext;

public interface ErrorMiddleware extends Middleware {

    void handleError(WebViewContext ctx, Stop stop, Next next);

}
