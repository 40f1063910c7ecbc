/*
 * Reports each navigation, page start, page finish, load error and SSL error to
 * LifeCycleDispatcher for the WebViewContext given at construction. URL loads are offered to the
 * dispatcher first. Any it does not take are loaded through the context's WebView with no extra
 * headers. A load error is reported as a finished page that carries a WebErrorInfo, and the SSL
 * decision is left to the dispatcher through a listener.
 */
package com.android.wacai.webview.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.lanrovan.webview.LifeCycleDispatcher;
import com.android.wacai.webview.LifecycleListener;
import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.error.WebErrorInfo;

public class ContextWebViewClient extends WebViewClient {

    private WebViewContext context;

    public ContextWebViewClient(WebViewContext context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String webViewUrl) {
        // Both branches end with handled set to true, so this always returns true and the WebView
        // never loads the URL itself; unhandled URLs go through loadUrlWithHeaders instead.
        boolean handled = LifeCycleDispatcher.onUrlLoad(context, webViewUrl);
        if (!handled) {
            context.getWebView().loadUrlWithHeaders(webViewUrl, null);
            handled = true;
        }

        return handled;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Same flow as the String overload, for Lollipop and later, where the URL comes from the
        // request object.
        boolean handled = LifeCycleDispatcher.onUrlLoad(context, request.getUrl().toString());
        if (!handled) {
            context.getWebView().loadUrlWithHeaders(request.getUrl().toString(), null);
            handled = true;
        }

        return handled;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LifeCycleDispatcher.onPageStarted(context, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A null error info marks a normal finish; onReceivedError below sends the same event with
        // a WebErrorInfo.
        LifeCycleDispatcher.onPageFinished(context, url, null);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LifeCycleDispatcher.onPageFinished(context, failingUrl, new WebErrorInfo(errorCode, description, failingUrl));
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The dispatcher settles the error through whichever listener method it calls: onShow lets
        // the load continue, and onHide cancels it.
        LifeCycleDispatcher.onReceivedSslError(context, new LifecycleListener() {
            @Override
            public void onShow() {
                handler.proceed();
            }

            @Override
            public void onHide() {
                handler.cancel();
            }
        }, error);
    }
}
