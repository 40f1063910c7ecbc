package com.lanrovan.android.webview.crosswalk;

import com.android.lanrovan.webview.LifeCycleDispatcher;
import com.android.wacai.webview.WebViewContext;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * Passes Crosswalk URL loads and progress into the middleware chain; a URL no middleware claims is
 * loaded again through the WebView2, as ContextWebViewClient does.
 */
class CrossWalkResourceClient extends XWalkResourceClient {

    private final WebViewContext context;

    CrossWalkResourceClient(WebViewContext context, XWalkView view) {
        super(view);
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        if (!LifeCycleDispatcher.onUrlLoad(context, url)) {
            context.getWebView().loadUrlWithHeaders(url, null);
        }
        return true;
    }

    @Override
    public void onProgressChanged(XWalkView view, int progress) {
        super.onProgressChanged(view, progress);
        LifeCycleDispatcher.onProgressChanged(context, progress);
    }
}
