package com.android.lanrovan.webview.viewaction;

import android.view.View;

import com.android.lanrovan.webview.WebViewContext;
import com.android.lanrovan.webview.middleware2.Middleware;

import rx.functions.Func1;

public class ViewActionFactory {
    /**
     * Wraps a view builder in middleware that shows its view as the error page.
     */
    public static Middleware create(Func1<WebViewContext, View> function) {
        return new ViewActionHandler(function);
    }
}
