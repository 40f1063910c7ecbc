/*
 * Wraps a function that builds an error-page View from a WebViewContext into a ViewActionHandler
 * resource middleware.
 */
package com.android.lanrovan.webview.viewaction;

import android.view.View;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.middleware2.Middleware;

import rx.functions.Func1;

public class ViewActionFactory {
    public static Middleware create(Func1<WebViewContext, View> function) {
        return new ViewActionHandler(function);
    }
}
