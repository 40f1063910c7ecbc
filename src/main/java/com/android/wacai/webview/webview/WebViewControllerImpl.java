/*
 * Drives a WebView2 for a WebViewHost. attach builds the WebViewContext, settings and JsBridge,
 * checks for login, then subscribes the dispatcher's create chain, which loads a blank page.
 * shouldOverrideUrl intercepts that blank page, waits for script injection, then loads the start
 * URL and clears the blank entry from history. Host lifecycle calls run the PendingTaskManager's
 * RESUME or DESTROY tasks and notify LifeCycleDispatcher. attach must run first, because the other
 * methods use the context and host it sets.
 */
package com.android.wacai.webview.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.android.wacai.webview.BlankPage;
import com.android.lanrovan.webview.LifeCycleDispatcher;
import com.android.wacai.webview.PendingTaskManager;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewController;
import com.android.wacai.webview.WebViewHost;
import com.android.wacai.webview.WebViewLifecycle;
import com.android.wacai.webview.WebView2;
import com.android.lanrovan.webview.app.nav.NavBarUpdater;
import com.android.wacai.webview.jsbridge.JsBridge;
import com.android.lanrovan.webview.navigation.UrlUtils;
import com.android.lanrovan.webview.util.NetworkUtils;
import com.android.lanrovan.webview.utils.ActivityResultCallback;
import com.android.wacai.webview.utils.WebViewHelper;
import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.util.HashMap;
import java.util.Map;

public class WebViewControllerImpl implements WebViewController {
    private final WebView2 webView;
    /**
     * Holds tasks queued by lifecycle stage; onResume runs the RESUME tasks and onDestroy runs the
     * DESTROY tasks.
     */
    private PendingTaskManager lifecycle;
    private WebViewContext webViewContext;
    /**
     * Filled by setHeaders and returned live by getHeaders; loadUrl does not merge it into
     * requests.
     */
    private Map<String, String> extraHeaders = new HashMap<>();
    /**
     * The start URL with its popup query parameter removed; it is loaded once the blank page is
     * ready.
     */
    private String pageUrl;
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    private JsBridge bridge;
    /**
     * True while a login started by attach is pending. It suppresses the blank-page load and makes
     * onResume queue resumeAfterLogin.
     */
    private boolean needLogin = false;
    /**
     * Set when the start URL is requested, so that the next URL passing through
     * shouldOverrideUrl's else branch clears history once.
     */
    private boolean historyClearPending;
    /**
     * Set once the blank page is intercepted and never reset here, so only the first blank URL is
     * handled.
     */
    private boolean pageFinishing;
    /**
     * Last real URL seen; empty and data:text/html URLs are skipped.
     */
    private String lastUrl;
    private WebViewHost host;

    public WebViewControllerImpl(final WebView2 webView) {
        this.webView = webView;
        this.lifecycle = PendingTaskManager.create();
    }

    public void attach(final WebViewHost webViewHost, String nameSpace, String startUrl) {
        this.webViewContext = createWebViewContext(nameSpace);
        // The context is created first because the nav bar and the JsBridge below are both given
        // it.
        this.webView.setController(this);
        webViewHost.getNavBar().setWebViewContext(webViewContext);

        host = webViewHost;
        pageUrl = UrlUtils.stripQueryParam(startUrl, "popup");
        configureSettings(webViewHost);
        bridge = new JsBridge(webViewContext);

        // Login is checked only outside debug builds, so a debug session never sets needLogin.
        if (!SdkManager.getInstance().getExtractor().isDebug()) {
            final Uri uri = Uri.parse(pageUrl);
            // A null parse result makes the host close and ends attach early, so the create
            // chain below is never subscribed.
            if (uri == null) {
                host.finish();
                return;
            }

            boolean needLogin = UrlUtils.needsLogin(uri);
            if (needLogin) {
                this.needLogin = true;
                WebViewHelper.login(webViewContext);
            }
        }

        // After the dispatcher's create chain and onWebViewCreate finish, the nav bar is refreshed
        // and, unless login is pending, the blank page is loaded to start the page flow.
        subscriptions.add(LifeCycleDispatcher.createChain(webViewContext)
                .flatMap(new rx.functions.Func1() {
                    @Override
                    public Object call(Object context) {
                        return LifeCycleDispatcher.onWebViewCreate(webViewContext);
                    }
                }).subscribe(new ActivityResultCallback() {
                    @Override
                    public void onError(Throwable e) {
                        Logger.error("Controller", "onWebViewCreate error", e);
                    }

                    @Override
                    public void onNext(Object o) {
                        if (webViewHost.getNavBar() instanceof NavBarUpdater) {
                            ((NavBarUpdater) webViewHost.getNavBar()).update();
                        }

                        // This reads the field, not the local declared inside the debug check
                        // above.
                        if (!needLogin) {
                            BlankPage.load(webView);
                        }
                    }
                })
        );
    }

    public void onResume(WebViewHost host) {
        // RESUME tasks run before the needLogin check, so a resumeAfterLogin that clears needLogin
        // here keeps this resume from queuing another.
        this.lifecycle.runTasks(WebViewLifecycle.RESUME);
        LifeCycleDispatcher.onActive(webViewContext);

        if (needLogin) {
            getPendingTasks().addTask(WebViewLifecycle.RESUME, () -> resumeAfterLogin());
        }
    }

    /**
     * needLogin is cleared first so later resumes stop queueing this. The blank page loads only if
     * login succeeded; otherwise the host closes.
     */
    final void resumeAfterLogin() {
        this.needLogin = false;
        // The branch depends only on the SDK extractor's debug flag: debug builds load the blank
        // page, and other builds finish the host.
        if (SdkManager.getInstance().getExtractor().isDebug()) {
            BlankPage.load(webView);
        } else {
            host.finish();
        }
    }

    public void onPause(WebViewHost host) {
        LifeCycleDispatcher.onDeActive(webViewContext);
    }

    public void onDestroy(WebViewHost host) {
        // DESTROY tasks run before the WebView is destroyed, so they still act on a live view; the
        // dispatcher learns of the destruction last.
        this.lifecycle.runTasks(WebViewLifecycle.DESTROY);
        webView.destroy();
        LifeCycleDispatcher.onWebViewDestroyed(webViewContext);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LifeCycleDispatcher.onActivityResult(webViewContext, requestCode, resultCode, data);
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        // javascript: URLs are evaluated in the page rather than loaded, and they bypass the
        // dispatcher.
        if (isJavascriptUrl(url)) {
            webView.evaluateJavascript(url, null);
        } else {
            if (Logger.enabled) {
                Logger.debug("Controller", "loadUrl:" + url);
            }
            // The dispatcher may take the URL. Only unhandled URLs are loaded, and only with the
            // headers passed in.
            boolean urlLoaded = LifeCycleDispatcher.onUrlLoad(webViewContext, url);
            if (!urlLoaded) {
                webView.loadUrlWithHeaders(url, headers);
            }
        }
    }

    private boolean isJavascriptUrl(String url) {
        // Null counts as not JavaScript. The prefix check is case-sensitive, so "JavaScript:"
        // takes the load path.
        return url != null && url.startsWith("javascript:");
    }

    private WebViewContext createWebViewContext(String tag) {
        WebViewContext wvc = new WebViewContext(webView);
        wvc.setTag(tag);
        return wvc;
    }

    @Override
    public PendingTaskManager getPendingTasks() {
        return this.lifecycle;
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        // Merges into the existing headers; for equal keys, the new value wins.
        extraHeaders.putAll(headers);
    }

    @Override
    public String getStartUrl() {
        return pageUrl;
    }

    private void configureSettings(WebViewHost data) {
        // Remote debugging is turned on only in debug builds on KitKat or later, because the
        // static setter exists from KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && SdkManager.getInstance().getExtractor().isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebView2.WebSettings2 nSettings = webView.getSetting();
        nSettings.setJavaScriptEnabled(true);
        nSettings.setDomStorageEnabled(true);
        nSettings.setAllowFileAccess(true);
        nSettings.setLoadImages(true);
        nSettings.setSupportZoom(true);
        nSettings.setBuiltInZoomControls(true);
        nSettings.setUseWideViewPort(true);
        nSettings.setLoadWithOverviewMode(true);
        nSettings.setTextZoom(100);
        nSettings.setDatabasePath(SdkManager.getInstance().getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        // The SDK fields are appended to the WebView's existing user agent rather than replacing
        // it.
        nSettings.setUserAgent(nSettings.getUserAgent() + buildUserAgent());
        nSettings.setCacheDir(webView.getContext().getCacheDir().getAbsolutePath());
    }

    @Override
    public boolean shouldOverrideUrl(final WebView2 view, String url) {
        boolean urlLoaded = true;
        // Only the first blank URL is intercepted, and it returns true. Every other URL returns
        // false and loads normally.
        if (BlankPage.isBlankUrl(url) && !pageFinishing) {
            // The blank page is up: wait for the scripts, then load the real start URL
            pageFinishing = true;
            view.getWebViewContext().getScripts().checkInjected(view.getWebViewContext())
                    .subscribe(new ActivityResultCallback() {
                        @Override
                        public void onNext(Object o) {
                            handleResult((Boolean) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            Logger.warn("onPageFinish", "wait for js callback timeout");
                            handleResult(false);
                        }

                        public void handleResult(Boolean o) {
                            super.onNext(o);
                            // On a false result or a timeout, progress is pushed to 0 and then 100
                            // so listeners see the load complete.
                            if (!o) {
                                LifeCycleDispatcher.onProgressChanged(getWebViewContext(), 0);
                                LifeCycleDispatcher.onProgressChanged(getWebViewContext(), 100);
                            }

                            // The flag is set before loading so that the next URL reaching the
                            // else branch clears history.
                            historyClearPending = true;
                            loadUrl(getStartUrl(), null);
                        }
                    });
        } else {
            // Drop the blank page from the history once the start URL is shown
            if (historyClearPending) {
                historyClearPending = false;
                // For a real WebView, history is cleared only when it holds at most two entries,
                // for example the blank page plus the start URL; longer histories are kept. Other
                // WebView2 types are always cleared.
                if (webView instanceof WebView) {
                    if (((WebView) webView).copyBackForwardList().getSize() <= 2) {
                        view.clearHistory();
                    }
                } else {
                    view.clearHistory();
                }
            }

            if (!TextUtils.isEmpty(url) && !url.startsWith("data:text/html")) {
                lastUrl = url;
            }
            urlLoaded = false;
        }
        return urlLoaded;
    }

    @Override
    public String getCurrentUrl() {
        // Null until shouldOverrideUrl records a non-empty URL that is not a data:text/html URL.
        return lastUrl;
    }

    @Override
    public WebViewHost getHost() {
        return host;
    }

    @Override
    public WebViewContext getWebViewContext() {
        return webViewContext;
    }

    /**
     * Yields " lanrovan/<name> platform/<code> net/wifi mc/<market> imei/<id>". Any non-Wi-Fi
     * connection reads "3g".
     */
    private String buildUserAgent() {
        StringBuilder userAgent = new StringBuilder(32);
        userAgent.append(" lanrovan/").append(com.lanrovan.lib.common.sdk.SdkManager.getInstance().getVersionName());
        userAgent.append(" platform/").append(com.lanrovan.lib.common.sdk.SdkManager.getInstance().getVersionCode());
        userAgent.append(" net/").append(NetworkUtils.isWifiConnected() ? "wifi" : "3g");
        userAgent.append(" mc/").append(com.lanrovan.lib.common.sdk.SdkManager.getInstance().getMarketCode());
        userAgent.append(" imei/").append(com.lanrovan.lib.common.sdk.SdkManager.getInstance().getDeviceId());

        return userAgent.toString();
    }

    @Override
    public com.android.wacai.webview.api.JsBridge getJsBridge() {
        return bridge;
    }

    @Override
    public void reload() {
        // Unsubscribes everything held here, such as attach's create chain. Once unsubscribed, the
        // composite also cancels anything added to it later.
        subscriptions.unsubscribe();
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the live map, so changes made by a caller show up in later getHeaders results.
        return extraHeaders;
    }
}
