/*
 * Middleware variant handled with the context plus Stop and Next continuations.
 */
package com.android.wacai.webview.middleware2;

import com.android.wacai.webview.WebViewContext;

public interface DelegateMiddleware extends Middleware {
    void handle(WebViewContext ctx, Stop stop, Next next);
}
