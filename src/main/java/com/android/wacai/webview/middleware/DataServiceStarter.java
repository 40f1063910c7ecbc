/*
 * Ensures the shared session cookie manager holds auth cookies, setting them only when they are
 * missing, then passes control on.
 */
package com.android.wacai.webview.middleware;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.middleware2.ErrorMiddleware;
import com.android.wacai.webview.middleware2.Next;
import com.android.wacai.webview.middleware2.Stop;
import com.android.lanrovan.webview.utils.SessionCookieManager;

public class DataServiceStarter implements ErrorMiddleware {

    @Override
    public void handleError(WebViewContext ctx, Stop stop, Next next) {
        // Any Exception from the check or the set is discarded, so next.proceed() still runs.
        try {
            if (!SessionCookieManager.getInstance().hasAuthCookies()) {
                SessionCookieManager.getInstance().setAuthCookies();
            }
        } catch (Exception e) {
        }
        next.proceed();
    }
}
