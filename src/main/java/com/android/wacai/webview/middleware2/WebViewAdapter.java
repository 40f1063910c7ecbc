/*
 * Pass-through base for step middlewares that also offers one hook per web view event. Each void
 * hook calls next.proceed() at once, so the chain continues unchanged, and each boolean hook
 * returns false, leaving the event unhandled. Subclasses override only the events they need. An
 * overriding void hook must still call next or stop itself, or a chain run by the manager never
 * completes.
 */
package com.android.wacai.webview.middleware2;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.ValueCallback;

import com.android.wacai.webview.LifecycleListener;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewListener;

public abstract class WebViewAdapter implements StepMiddleware{

    @Override
    public void handle(WebViewContext ctx, Stop stop, Next next) {
        next.proceed();
    }

    public void onProgress(WebViewContext ctx, int newProgress, Stop stop, Next next) {
        next.proceed();
    }

    public void onUrlChange(WebViewContext ctx, String url, Stop stop, Next next) {
        next.proceed();
    }

    public boolean onJsAlert(WebViewContext ctx, String url, String message, final WebViewListener result, Stop stop) {
        return false;
    }

    public boolean onJsConfirm(WebViewContext ctx, String url, String message, final WebViewListener result, Stop stop) {
        return false;
    }

    public boolean onJsPrompt(WebViewContext ctx, String url, String message, String defaultValue, final WebViewListener result, Stop stop) {
        return false;
    }

    public void onActivityResult(WebViewContext ctx, int requestCode, int resultCode, Intent data, Stop stop, Next next) {
        next.proceed();
    }

    public void onTitleChange(WebViewContext ctx, String title, Stop stop, Next next) {
        next.proceed();
    }

    public boolean onSslError(WebViewContext ctx, LifecycleListener handler, SslError error, Stop stop) {
        return false;
    }

    public void onFileChooser(WebViewContext ctx, ValueCallback<Uri> valueCallback, Stop stop, Next next) {
       next.proceed();
    }
}
