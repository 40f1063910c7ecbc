/*
 * A platform WebView adapted to the WebView2 interface, with most getters and loadUrl forwarded to
 * a WebViewController. setController must run before anything that touches the controller: it
 * stores the controller, and then setupWebView installs the download listener and the chrome and
 * page clients, both built from the controller's WebViewContext. evaluateJavascript and destroy
 * lock on the instance and share the destroyed flag. On API 17 an accessibility workaround turns
 * accessibility off during setup and turns it back on in destroy.
 */
package com.android.wacai.webview.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.android.wacai.webview.BlankPage;
import com.android.wacai.webview.PendingTaskManager;
import com.android.wacai.webview.WebView2;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewController;
import com.android.wacai.webview.WebViewHost;
import com.android.wacai.webview.api.JsBridge;
import com.lanrovan.android.point.SessionManager;
import com.lanrovan.lib.common.log.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SystemWebViewImpl extends WebView implements WebView2 {
    private WebViewController controller;
    /**
     * Set in onPageStarted, so it holds the latest page that began loading, not the controller's
     * start URL that getOriginalUrl returns.
     */
    private String startUrl;
    private boolean destroyed;

    private WebView2.ScrollListener scrollListener;

    /**
     * Read on every geolocation prompt, and the atomic wrapper lets another thread change it. It
     * starts false, so prompts are denied until it is set.
     */
    public AtomicBoolean geolocationAllowed = new AtomicBoolean(false);
    /**
     * Stays null until fixAccessibility actually disables accessibility; it then becomes true,
     * which restoreAccessibility uses to turn accessibility back on.
     */
    private Boolean accessibilityWasEnabled;

    public SystemWebViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SystemWebViewImpl(Context context) {
        this(context, null);
    }

    @Override
    public void setController(WebViewController controller) {
        this.controller = controller;
        // setupWebView reads controller.getWebViewContext(), so the controller must be stored
        // first.
        setupWebView();
    }

    @Override
    public void setExtraHeaders(Map<String, String> headers) {
        controller.setHeaders(headers);
    }

    @Override
    public String getCurrentUrl() {
        return controller.getCurrentUrl();
    }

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

    @Override
    public void destroy() {
        // Holds the same lock as evaluateJavascript, so no script runs during teardown or after
        // destroyed is set.
        synchronized (this) {
            // Detaches the view and clears history before the native destroy.
            releaseView();
            if (historyEnabled) {
                restoreAccessibility();
                super.destroy();
            }
            // destroyed is set even when historyEnabled is false, so evaluateJavascript stops
            // running scripts in either case.
            destroyed = true;
        }
    }

    /**
     * Removes child views, takes the view out of its parent, clears the tag and, through the
     * clearHistory override, clears the history.
     */
    public void releaseView() {
        removeAllViews();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        setTag(null);
        clearHistory();
    }

    private void setupWebView() {
        // 移除 Javascript 对象以防止 java 对象能够被调用到
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
        fixAccessibility();
        // Forces software layer rendering only when Build.BRAND matches case-insensitively and the
        // API level is 11 or higher.
        if ("Xiaomi".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Downloads are not handled inside the WebView; downloadFile passes the URL to an external
        // viewer.
        setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                downloadFile(url, userAgent, contentDisposition, mimetype, contentLength));
        setWebChromeClient(new WacWebChromeClient(controller.getWebViewContext()) {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Answers with geolocationAllowed for both the allow and the retain arguments, and
                // then lets the base class handle the prompt.
                callback.invoke(origin, geolocationAllowed.get(), geolocationAllowed.get());
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        setWebViewClient(new ContextWebViewClient(controller.getWebViewContext()) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // startUrl is updated only after the base client has processed the page start.
                startUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // When the controller claims the finished URL, the base client's onPageFinished is
                // skipped for it.
                if (!controller.shouldOverrideUrl(SystemWebViewImpl.this, url)) {
                    super.onPageFinished(view, url);
                }
            }
        });
    }

    /**
     * Only url is used, and it is opened with ACTION_VIEW from the host activity. Any failure,
     * such as no app able to open it, is swallowed and nothing happens.
     */
    final void downloadFile(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getHost().getActivity().startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        // The merge order sets precedence: controller headers first, then the caller's, then
        // X-Trace-Id. For controller {A:1} and caller {A:2, X-Trace-Id:x}, the request sends A:2,
        // and X-Trace-Id carries the session id. Copying into a new map leaves the controller's
        // map unchanged.
        Map<String, String> finalHeaders = new HashMap<>(controller.getHeaders());
        if (headers != null) {
            finalHeaders.putAll(headers);
        }
        finalHeaders.put("X-Trace-Id", SessionManager.getInstance().getSessionId());
        // do the loading
        super.loadUrl(url, finalHeaders);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        // A null script is ignored without taking the lock.
        if (script != null) {
            synchronized (this) {
                if (!destroyed) {
                    if (Logger.enabled) {
                        Logger.debug("SystemWebViewImpl", "run js:" + script);
                    }
                    // Adds the scheme when it is missing, so "f()" becomes "javascript:f()"; the
                    // pre-KitKat loadUrl path needs it to treat the string as script.
                    if (!script.startsWith("javascript:")) {
                        script = "javascript:" + script;
                    }
                    try {
                        // Below KitKat the platform has no evaluateJavascript, so the script runs
                        // as a javascript: URL and resultCallback is never called.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            super.evaluateJavascript(script, resultCallback);
                        } else {
                            super.loadUrl(script);
                        }
                    } catch (Exception ex) {
                        Logger.error("SystemWebViewImpl", "evalJavascript failed", ex);
                    }
                }
            }
        }
    }

    @Override
    public WebView2.WebSettings2 getSetting() {
        return settingsBridge;
    }

    @Override
    public void reload() {
        // When the blank page is showing, a plain reload would only reload that page. Instead the
        // controller loads the current URL, or the original start URL when that is null, with no
        // extra headers.
        if (BlankPage.isBlankUrl(getUrl())) {
            controller.loadUrl(getCurrentUrl() != null ? getCurrentUrl() : getOriginalUrl(), null);
        } else {
            super.reload();
        }
    }

    /**
     * Maps WebSettings2 onto the platform WebSettings, and some names differ: setLoadImages sets
     * loadsImagesAutomatically, setCacheDir sets the app cache path, and setDatabasePath sets the
     * geolocation database path.
     */
    private WebSettings2 settingsBridge = new WebSettings2() {
        @Override
        public void setDomStorageEnabled(boolean value) {
            getSettings().setDomStorageEnabled(value);
        }

        @Override
        public void setJavaScriptEnabled(boolean value) {
            getSettings().setJavaScriptEnabled(value);
        }

        @Override
        public void setBuiltInZoomControls(boolean value) {
            getSettings().setBuiltInZoomControls(value);
        }

        @Override
        public void setSupportZoom(boolean value) {
            getSettings().setSupportZoom(value);
        }

        @Override
        public void setUseWideViewPort(boolean value) {
            getSettings().setUseWideViewPort(value);
        }

        @Override
        public void setLoadImages(boolean value) {
            getSettings().setLoadsImagesAutomatically(value);
        }

        @Override
        public void setLoadWithOverviewMode(boolean value) {
            getSettings().setLoadWithOverviewMode(value);
        }

        public void setAppCacheEnabled(boolean value) {
            getSettings().setAppCacheEnabled(value);
        }

        @Override
        public void setAllowFileAccess(boolean value) {
            getSettings().setAllowFileAccess(value);
        }

        public void setDatabaseEnabled(boolean value) {
            getSettings().setDatabaseEnabled(value);
        }

        @Override
        public void setUserAgent(String value) {
            getSettings().setUserAgentString(value);
        }

        @Override
        public void setCacheDir(String value) {
            getSettings().setAppCachePath(value);
        }

        @Override
        public String getUserAgent() {
            return getSettings().getUserAgentString();
        }

        @Override
        public void setDatabasePath(String path) {
            getSettings().setGeolocationDatabasePath(path);
        }

        @Override
        public void setTextZoom(int size) {
            getSettings().setTextZoom(size);
        }
    };

    public void setWebViewScrollChangeListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is optional and is notified after WebView's own scroll handling.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * On API 17, turns accessibility off if it is enabled and remembers that it was on
     */
    protected void fixAccessibility() {
        // Once accessibility has been disabled here, accessibilityWasEnabled is non-null and later
        // calls do nothing; if accessibility was off, nothing is recorded and the check repeats on
        // the next call.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 && accessibilityWasEnabled == null) {
            if (isAccessibilityEnabled()) {
                accessibilityWasEnabled = true;
                setAccessibilityEnabled(false);
            }
        }
    }

    private boolean isAccessibilityEnabled() {
        AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am.isEnabled();
    }

    private void setAccessibilityEnabled(boolean enabled) {
        AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        try {
            // The method is looked up by name with getDeclaredMethod and made accessible for the
            // call. Any failure, including its absence, is logged, and accessibility stays as it
            // was.
            Method setAccessibilityState = am.getClass().getDeclaredMethod("setAccessibilityState", boolean.class);
            setAccessibilityState.setAccessible(true);
            setAccessibilityState.invoke(am, enabled);
            setAccessibilityState.setAccessible(false);
        } catch (Throwable th) {
            Logger.error("SystemWebViewImpl", "setAccessibilityEnabled failed", th);
        }
    }

    /**
     * check whether we disabled the accessibility, then restore it
     */
    private void restoreAccessibility() {
        // Acts only when fixAccessibility recorded that it disabled accessibility, so a view that
        // never disabled it leaves the system state alone.
        if (accessibilityWasEnabled != null) {
            setAccessibilityEnabled(accessibilityWasEnabled);
        }
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        // This call throws when the WebView provider cannot be loaded. If isWebViewMissing
        // recognizes the trace, the view destroys itself and the error is swallowed; any other
        // error is rethrown. If this runs from a superclass constructor, this class's field
        // initializers have not run yet, so historyEnabled is still false and destroy skips the
        // native teardown.
        try {
            super.setOverScrollMode(overScrollMode);
        } catch (Throwable e) {
            boolean value = isWebViewMissing(e);
            if (!value) {
                throw e;
            }
            // 如果是WebView缺失的情况
            try {
                // Errors from this partial teardown are ignored so the original call returns
                // normally.
                destroy();
            } catch (Throwable ig) {
                // doNothing
            }
        }
    }

    public static boolean isWebViewMissing(Throwable e) {
        // Matches the whole stack trace text from Logger.getStackTrace, so any one of the three
        // markers anywhere in it is enough.
        String trace = Logger.getStackTrace(e);
        return trace.contains("android.content.pm.PackageManager$NameNotFoundException") ||
            trace.contains("java.lang.RuntimeException: Cannot load WebView") ||
            trace.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed");
    }

    /**
     * Gates both clearHistory and the native destroy in destroy().
     */
    private boolean historyEnabled = true;

    @Override
    public void clearHistory() {
        if (historyEnabled) {
            super.clearHistory();
        }
    }
}
