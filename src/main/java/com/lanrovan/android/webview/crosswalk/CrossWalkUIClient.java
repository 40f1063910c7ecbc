/*
 * Forwards Crosswalk page start and stop to LifeCycleDispatcher with the shared WebViewContext; on
 * stop, the finish is reported with an error when the load failed, then the page title is sent.
 */
package com.lanrovan.android.webview.crosswalk;

import com.android.lanrovan.webview.LifeCycleDispatcher;
import com.android.lanrovan.webview.error.WebErrorInfo;
import com.android.wacai.webview.WebViewContext;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Passes Crosswalk page events into the middleware chain, like ContextWebViewClient does for the
 * system WebView.
 */
class CrossWalkUIClient extends XWalkUIClient {

    private final WebViewContext context;

    CrossWalkUIClient(WebViewContext context, XWalkView view) {
        super(view);
        this.context = context;
    }

    @Override
    public void onPageLoadStarted(XWalkView view, String url) {
        super.onPageLoadStarted(view, url);
        LifeCycleDispatcher.onPageStarted(context, url);
    }

    @Override
    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
        super.onPageLoadStopped(view, url, status);
        // Only FAILED counts as an error, carrying code -1 and the URL; any other status finishes
        // with a null error.
        WebErrorInfo error = status == LoadStatus.FAILED ? new WebErrorInfo(-1, "load failed", url) : null;
        LifeCycleDispatcher.onPageFinished(context, url, error);
        // The title is read after the finish is dispatched, from the view that just loaded.
        LifeCycleDispatcher.onReceivedTitle(context, view.getTitle());
    }
}
