/*
 * On a page error, opens the host navigation bar according to the clientNav parameter of the web
 * view's original URL, then continues the middleware chain. The parameter is read through
 * UrlUtils.getLanrovanClientNav.
 */
package com.android.lanrovan.webview.navigation;

import android.net.Uri;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.middleware2.ErrorMiddleware;
import com.android.wacai.webview.middleware2.Next;
import com.android.wacai.webview.middleware2.Stop;

public class NavBarHandler implements ErrorMiddleware {

    @Override
    public void handleError(WebViewContext ctx, Stop stop, Next next) {
        try {
            Uri uri = Uri.parse(ctx.getWebView().getOriginalUrl());

            // 根据wacaiClientNav参数设置导航栏
            UrlUtils.TriState state = UrlUtils.getLanrovanClientNav(uri);
            // Only an explicit value other than 1 gives FALSE and opens without animation; TRUE
            // and an absent parameter (NONE) both take the animated default.
            if (state == UrlUtils.TriState.FALSE) {
                ctx.getHost().getNavBar().getHelper().openPageAnimated(false);
            } else {
                ctx.getHost().getNavBar().getHelper().openPage();
            }
        } catch (Exception ignore) {

        }
        // Any exception above is swallowed, so this call is reached in every case.
        next.proceed();
    }
}
