/*
 * Sends evaluateJavascript, loadUrl and loadUrlWithHeaders through
 * MainThreadRunner.runOnMainThread, so callers on any thread reach the inherited SystemWebViewImpl
 * behavior on the main thread. Each override posts a lambda that calls a helper, and the helper
 * invokes the super method.
 */
package com.android.wacai.webview.webview;

import android.content.Context;
import android.webkit.ValueCallback;

import com.android.lanrovan.webview.utils.MainThreadRunner;

import java.util.Map;

public final class SyncUIThreadSystemWebViewImpl extends SystemWebViewImpl {
    public SyncUIThreadSystemWebViewImpl(Context context) {
        super(context);
    }

    /**
     * Calls the superclass directly; calling evaluateJavascript from the lambda would re-enter
     * this override and post again endlessly.
     */
    void evaluateScriptSuper(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
    }

    @Override
    public void evaluateJavascript(final String script, final ValueCallback<String> resultCallback) {
        MainThreadRunner.runOnMainThread(() -> evaluateScriptSuper(script, resultCallback));
    }

    final void loadUrlDirect(String url, Map additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadUrl(final String url, final Map<String, String> additionalHttpHeaders) {
        MainThreadRunner.runOnMainThread(() -> loadUrlDirect(url, additionalHttpHeaders));
    }

    void loadUrlWithHeadersSuper(String url, Map headers) {
        super.loadUrlWithHeaders(url, headers);
    }

    @Override
    public void loadUrlWithHeaders(final String url, final Map<String, String> headers) {
        MainThreadRunner.runOnMainThread(() -> loadUrlWithHeadersSuper(url, headers));
    }
}
