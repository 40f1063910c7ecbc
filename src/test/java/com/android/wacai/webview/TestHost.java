package com.android.wacai.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.wacai.webview.api.JsBridge;
import com.android.wacai.webview.webview.SyncUIThreadSystemWebViewImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Host and controller for a system WebView in tests, where the fragment and WebViewControllerImpl
 * can't be built yet; the WebView, its context, the JS bridge and the clients are the library's.
 */
class TestHost implements WebViewHost, WebViewController {

    final Activity activity;
    final SyncUIThreadSystemWebViewImpl webView;
    final WebViewContext context;
    private final com.android.wacai.webview.jsbridge.JsBridge bridge;
    private final PendingTaskManager tasks = PendingTaskManager.create();
    private final Map<String, String> headers = new HashMap<>();

    TestHost(Activity activity) {
        this.activity = activity;
        webView = new SyncUIThreadSystemWebViewImpl(activity);
        context = new WebViewContext(webView);
        bridge = new com.android.wacai.webview.jsbridge.JsBridge(context);
        webView.setController(this);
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
    @Override public WebViewPlugin getNavBar() { return WebViewPlugin.EMPTY; }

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
