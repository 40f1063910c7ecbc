/*
 * Adapts a CrossWalk XWalkView to the app's WebView2 interface. Most WebView2 calls are delegated
 * to a WebViewController. setController must run before those calls, and it also installs the
 * download, UI and resource clients that route page events back to the controller. Loading sends
 * javascript: URLs to script evaluation, and loads http, https and file URLs with the controller's
 * headers merged with any extra ones.
 */
package com.lanrovan.android.webview.crosswalk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;

import com.android.wacai.webview.BlankPage;
import com.android.wacai.webview.PendingTaskManager;
import com.android.wacai.webview.WebView2;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewController;
import com.android.wacai.webview.WebViewHost;
import com.android.wacai.webview.api.JsBridge;
import com.lanrovan.lib.common.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class CrossWalkWebViewImpl extends XWalkView implements WebView2 {

    public CrossWalkWebViewImpl(Context context) {
        super(context);
    }

    /**
     * This is null until setController runs, and the delegating methods below dereference it, so
     * setController must be called first.
     */
    private WebViewController controller;

    @Override
    public void setController(WebViewController controller) {
        this.controller = controller;

        // Clients are bound here rather than in the constructor because they read the controller's
        // WebViewContext.
        bindClients();
    }

    @Override
    public void setExtraHeaders(Map<String, String> headers) {
        controller.setHeaders(headers);
    }

    @Override
    public String getCurrentUrl() {
        return controller.getCurrentUrl();
    }


    /**
     * Returns the URL last recorded by onPageLoadStarted, which is null before any page starts.
     * getOriginalUrl, by contrast, asks the controller for its start URL.
     */
    @Override
    public String getStartUrl() {
        return startUrl;
    }

    @Override
    public String getOriginalUrl() {
        return controller.getStartUrl();
    }

    @Override
    public WebViewHost getHost() {
        return controller.getHost();
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        controller.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public JsBridge getJsBridge() {
        return controller.getJsBridge();
    }

    @Override
    public WebViewContext getWebViewContext() {
        return controller.getWebViewContext();
    }

    @Override
    public PendingTaskManager getPendingTasks() {
        return controller.getPendingTasks();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        controller.reload();
    }

    /**
     * Holds the same lock as evaluateJavascript, so no script is evaluated during or after onDestroy.
     * Once destroyed is set, evaluateJavascript does nothing.
     */
    @Override
    public void destroy() {

        synchronized (this) {
            super.onDestroy();
            destroyed = true;
        }

    }

    /**
     * Read and written only under the lock on this view, by destroy and evaluateJavascript.
     */
    private boolean destroyed;

    private String startUrl;

    public AtomicBoolean ready = new AtomicBoolean(false);

    private void bindClients() {
        // Any download a page starts is handed to the host activity as an ACTION_VIEW intent for
        // that URL.
        setDownloadListener(new XWalkDownloadListener(getContext()) {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getHost().getActivity().startActivity(intent);
            }
        });


        setUIClient(new CrossWalkUIClient(controller.getWebViewContext(), this) {
            @Override
            public void onPageLoadStopped(XWalkView xWalkView, String url, XWalkUIClient.LoadStatus loadStatus) {
                if (!controller.shouldOverrideUrl(CrossWalkWebViewImpl.this, url)) {
                    super.onPageLoadStopped(xWalkView, url, loadStatus);
                }
            }

            @Override
            public void onPageLoadStarted(XWalkView view, String url) {
                super.onPageLoadStarted(view, url);
                // Recorded after the base handling has run; getStartUrl returns this value.
                startUrl = url;
            }
        });

        setResourceClient(new CrossWalkResourceClient(controller.getWebViewContext(), this));
    }

    @Override
    public void loadUrlWithHeaders(String url, Map<String, String> additionalHttpHeaders) {
        // evaluateJavascript keeps the javascript: prefix and skips the script once the view is
        // destroyed.
        if (url.startsWith("javascript:")) {
            evaluateJavascript(url, null);
        } else if (isHttpUrl(url) || url.startsWith("file://")) {
            Map<String, String> headers = new HashMap<String, String>(controller.getHeaders());
            if (additionalHttpHeaders != null) {
                headers.putAll(additionalHttpHeaders);
            }
            super.load(url, null, headers);
        }
    }

    /**
     * The settings object that getSetting returns. Each forwarding method writes to the
     * XWalkView's own settings at the moment it is called.
     */
    private WebSettings2 settings = new WebSettings2() {
        @Override
        public void setDomStorageEnabled(boolean flag) {
            getSettings().setDomStorageEnabled(flag);
        }

        @Override
        public void setJavaScriptEnabled(boolean flag) {
            getSettings().setJavaScriptEnabled(flag);
        }

        @Override
        public void setBuiltInZoomControls(boolean enabled) {
            getSettings().setBuiltInZoomControls(enabled);
        }

        @Override
        public void setSupportZoom(boolean enabled) {
            getSettings().setSupportZoom(enabled);
        }

        @Override
        public void setUseWideViewPort(boolean use) {
            getSettings().setUseWideViewPort(use);
        }

        @Override
        public void setLoadImages(boolean flag) {

        }

        @Override
        public void setAllowFileAccess(boolean allow) {
            getSettings().setAllowFileAccess(allow);
        }

        @Override
        public void setLoadWithOverviewMode(boolean overview) {

        }

        @Override
        public void setUserAgent(String ua) {
            getSettings().setUserAgentString(ua);
        }

        @Override
        public void setCacheDir(String cacheDir) {
        }

        @Override
        public String getUserAgent() {
            return getSettings().getUserAgentString();
        }

        @Override
        public void setDatabasePath(String databasePath) {
        }

        @Override
        public void setTextZoom(int textZoom) {
            getSettings().setTextZoom(textZoom);
        }
    };

    @Override
    public void evaluateJavascript(final String js, final ValueCallback<String> callback) {
        if (js != null) {
            synchronized (this) {
                if (!destroyed) {
                    if (Logger.enabled) {
                        Logger.debug("CrossWalkWebViewImpl", "run js:" + js);
                    }
                    // The prefix is added only when absent, so "alert(1)" and
                    // "javascript:alert(1)" evaluate the same code.
                    String jsCode = js.startsWith("javascript:") ? js : "javascript:" + js;

                    super.evaluateJavascript(jsCode, callback);
                }
            }
        }
    }

    @Override
    public WebSettings2 getSetting() {
        return settings;
    }


    @Override
    public boolean canGoBack() {
        // Navigation back uses CrossWalk's navigation history, stepping one entry backward.
        return getNavigationHistory().canGoBack();
    }

    @Override
    public void goBack() {
        getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
    }

    @Override
    public void clearHistory() {
        getNavigationHistory().clear();
    }

    @Override
    public void reload() {
        // On a blank page the controller loads its current URL instead of reloading the blank page
        // in place; otherwise the XWalkView reloads itself.
        if (BlankPage.isBlankUrl(getUrl())) {
            controller.loadUrl(getCurrentUrl(), null);
        } else {
            super.reload(0);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Optional listener; when one is set, onScrollChanged forwards each scroll to it after the
     * base handling.
     */
    private ScrollListener listener;

    public void setWebViewScrollChangeListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    boolean isHttpUrl(String url) {
        Uri uri = Uri.parse(url);
        String schema = uri.getScheme();
        return "http".equals(schema) || "https".equals(schema);
    }
}
