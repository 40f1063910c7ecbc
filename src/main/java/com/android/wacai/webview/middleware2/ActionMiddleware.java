package com.android.wacai.webview.middleware2;

import com.android.wacai.webview.WebViewContext;

/**
 * Action step in the chain; callers can select this type apart from the other middleware types.
 */
public interface ActionMiddleware extends Middleware {
    /**
     * Note: don't invoke next() from both side(successCallback and errorCallback)
     * You should call next() when doHandle is finished.
     */
    void handle(WebViewContext ctx, Stop stop, Next next);
}
