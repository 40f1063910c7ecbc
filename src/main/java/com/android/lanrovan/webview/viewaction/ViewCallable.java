/*
 * Defers building the error view: it holds the view function and context, and each call() runs the
 * function with that context through ViewActionHandler.invokeView, which casts the result to View.
 */
package com.android.lanrovan.webview.viewaction;

import com.android.wacai.webview.WebViewContext;

import rx.functions.Func0;
import rx.functions.Func1;

final class ViewCallable implements Func0 {
    private final Func1 function;
    private final WebViewContext context;

    private ViewCallable(Func1 function, WebViewContext context) {
        this.function = function;
        this.context = context;
    }

    public static Func0 create(Func1 function, WebViewContext context) {
        return new ViewCallable(function, context);
    }

    @Override
    public Object call() {
        return ViewActionHandler.invokeView(function, context);
    }
}
