/*
 * Adapts a four-argument call into LifeCycleDispatcher.runMiddleware. Each instance holds one
 * function name, fixed by create, and passes it along with the four untyped arguments cast to a
 * middleware, a web-view context, a stop and a next.
 */
package com.android.lanrovan.webview;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.middleware2.Middleware;
import com.android.wacai.webview.middleware2.Next;
import com.android.wacai.webview.middleware2.Stop;

import rx.functions.Func4;

final class HandlerBinder implements i {

    private final String functionName;

    private HandlerBinder(String functionName) {
        this.functionName = functionName;
    }

    public static i create(String functionName) {
        return new HandlerBinder(functionName);
    }

    @Override
    public Object a(Object o, Object o2, Object o3, Object o4) {
        // The casts follow argument position, so callers must pass middleware, context, stop and
        // next in that order or a ClassCastException is thrown.
        return LifeCycleDispatcher.runMiddleware(functionName,
                (Middleware)o,
                (WebViewContext)o2,
                (Stop)o3,
                (Next)o4);
    }
}
