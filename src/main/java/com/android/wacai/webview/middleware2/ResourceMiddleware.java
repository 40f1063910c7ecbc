/*
 * Middleware variant that also receives a WebErrorInfo alongside the context, Stop and Next.
 */
package com.android.wacai.webview.middleware2;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.error.WebErrorInfo;

public interface ResourceMiddleware extends Middleware {
    void handle(WebViewContext ctx, WebErrorInfo info, Stop stop, Next next);
}
