/*
 * Resource middleware that, when a load reports an error and the host is not finishing, gives the
 * host a deferred factory that builds the error view from the supplied function; the chain
 * continues either way.
 */
package com.android.lanrovan.webview.viewaction;

import android.view.View;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.error.WebErrorInfo;
import com.android.wacai.webview.middleware2.Next;
import com.android.wacai.webview.middleware2.ResourceMiddleware;
import com.android.wacai.webview.middleware2.Stop;

import rx.functions.Func1;

final class ViewActionHandler implements ResourceMiddleware {
    final Func1 func;

    ViewActionHandler(Func1 func) {
        this.func = func;
    }

    @Override
    public void handle(WebViewContext ctx, WebErrorInfo error, Stop stop, Next next) {
        if (ctx.getHost().isFinishing()) {
            next.proceed();
        } else {
            //如果存在error, 添加一个错误页
            if (error != null) {
                // The view is built only when the host calls the Func0, not here.
                ctx.getWebView().getHost().showErrorView(ViewCallable.create(func, ctx));
            }
            next.proceed();
        }
    }

    static View invokeView(Func1 function, WebViewContext webViewContext) {
        return (View) function.call(webViewContext);
    }
}
