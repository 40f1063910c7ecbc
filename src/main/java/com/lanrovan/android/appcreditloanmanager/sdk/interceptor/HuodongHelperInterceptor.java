/*
 * Error middleware for web-view loads: it picks how the nav bar helper opens its page from the
 * page's original URL, then always passes control on.
 */
package com.lanrovan.android.appcreditloanmanager.sdk.interceptor;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.middleware2.ErrorMiddleware;
import com.android.wacai.webview.middleware2.Next;
import com.android.wacai.webview.middleware2.Stop;

public class HuodongHelperInterceptor implements ErrorMiddleware {
    @Override
    public void handleError(WebViewContext ctx, Stop stop, Next next) {
        // Pages whose original URL contains the fixed host substring use openPage. All others,
        // including a null URL, use openPageAnimated(false).
        if(ctx.getWebView().getOriginalUrl()!=null && ctx.getWebView().getOriginalUrl().contains("huodong.loanapp.example")){

            ctx.getHost().getNavBar().getHelper().openPage();
        } else {
            ctx.getHost().getNavBar().getHelper().openPageAnimated(false);
        }
        next.proceed();
    }
}
