/*
 * An Rx Action0 that holds a SyncUIThreadSystemWebViewImpl, a url and a header map. When call
 * runs, it passes the url and map to loadUrlDirect, so the load is deferred until the action is
 * invoked.
 */
package com.android.wacai.webview.webview;

import java.util.Map;

final class LoadUrlWithHeadersAction implements rx.functions.Action0 {

    private final SyncUIThreadSystemWebViewImpl impl;
    private final String url;
    private final Map headers;

    private LoadUrlWithHeadersAction(SyncUIThreadSystemWebViewImpl impl, String url, Map headers) {
        this.impl = impl;
        this.url = url;
        this.headers = headers;
    }

    public static rx.functions.Action0 create(SyncUIThreadSystemWebViewImpl impl, String url, Map headers) {
        return new LoadUrlWithHeadersAction(impl, url, headers);
    }

    @Override
    public void call() {
        impl.loadUrlDirect(this.url, this.headers);
    }
}
