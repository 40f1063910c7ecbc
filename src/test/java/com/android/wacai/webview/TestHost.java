package com.android.wacai.webview;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import android.widget.LinearLayout;

import com.android.lanrovan.webview.app.nav.NavBarImpl;
import com.android.wacai.webview.api.JsBridge;
import com.android.wacai.webview.webview.SyncUIThreadSystemWebViewImpl;

import com.lanrovan.lib.common.sdk.AppInfoProvider;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.common.sdk.TokenErrorHandler;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Host and controller for a system WebView in tests, where the fragment and WebViewControllerImpl
 * can't be built yet; the WebView, its context, the JS bridge, the clients and the nav bar are the
 * library's.
 */
class TestHost implements WebViewHost, WebViewController {

    final Activity activity;
    final SyncUIThreadSystemWebViewImpl webView;
    final WebViewContext context;
    final NavBarImpl navBar;
    private final com.android.wacai.webview.jsbridge.JsBridge bridge;
    private final PendingTaskManager tasks = PendingTaskManager.create();
    private final Map<String, String> headers = new HashMap<>();

    /** Starts the SDK manager as the app does, logged out; exceptions the SDKs report go to the list. */
    static void initSdk(List<Throwable> reported) {
        SdkManager.getInstance().init((Application) RuntimeEnvironment.getApplication(), new AppInfoProvider() {
            @Override public boolean isDebug() { return false; }
            @Override public long getTimestamp() { return 0; }
            @Override public String getChannel() { return "test"; }
            @Override public String getVersion() { return ""; }
            @Override public String getDeviceId() { return "device"; }
            @Override public boolean isTestMode() { return true; }
            @Override public String getBaseUrl() { return ""; }
        }, new TokenErrorHandler() {
            @Override public void handleTokenError(int code, String msg, RefreshListener listener) { }
            @Override public void handleTokenErrorCode(int code, String msg) { }
            @Override public void onException(Throwable e) { reported.add(e); }
        });
    }

    TestHost(Activity activity) {
        this.activity = activity;
        webView = new SyncUIThreadSystemWebViewImpl(activity);
        context = new WebViewContext(webView);
        bridge = new com.android.wacai.webview.jsbridge.JsBridge(context);
        webView.setController(this);
        navBar = new NavBarImpl(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(navBar);
        root.addView(webView);
        activity.setContentView(root);
        navBar.setWebViewContext(context);
    }

    @Override public Activity getActivity() { return activity; }
    @Override public void showLoading(String message) { }
    @Override public void showErrorView(rx.functions.Func0<View> call) { }
    @Override public void setResult(int resultCode, Intent data) { activity.setResult(resultCode, data); }
    @Override public void addTask(rx.functions.Action0 listener) { }
    @Override public void startActivity(Intent intent) { activity.startActivity(intent); }
    @Override public View getView() { return webView; }
    @Override public View getRootView() { return webView.getRootView(); }
    @Override public void finish() { activity.finish(); }
    @Override public boolean isFinishing() { return activity.isFinishing(); }
    @Override public void stopLoading() { webView.stopLoading(); }
    @Override public void pause() { }
    @Override public void resume() { }
    @Override public void hideLoading() { }
    @Override public WebViewCallback getTheme() { return null; }
    @Override public WebViewPlugin getNavBar() { return navBar; }

    @Override public void loadUrl(String url, Map<String, String> extraHeaders) { webView.loadUrlWithHeaders(url, extraHeaders); }
    @Override public void setHeaders(Map<String, String> h) { headers.putAll(h); }
    @Override public Map<String, String> getHeaders() { return headers; }
    @Override public boolean shouldOverrideUrl(WebView2 view, String url) { return false; }
    @Override public String getStartUrl() { return null; }
    @Override public String getCurrentUrl() { return null; }
    @Override public PendingTaskManager getPendingTasks() { return tasks; }
    @Override public WebViewHost getHost() { return this; }
    @Override public WebViewContext getWebViewContext() { return context; }
    @Override public void reload() { }
    @Override public JsBridge getJsBridge() { return bridge; }
}
