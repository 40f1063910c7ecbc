/*
 * An Rx Action0 that captures a SyncUIThreadSystemWebViewImpl, a url and a header map at creation.
 * When call runs, it hands the url and map to loadUrlWithHeadersSuper, so the load waits until the
 * action is invoked.
 */
package com.android.wacai.webview.webview;

import java.util.Map;

final class ProxyLoadUrlAction implements rx.functions.Action0 {

        private final SyncUIThreadSystemWebViewImpl impl;
        private final String url;
        private final Map headers;

        private ProxyLoadUrlAction(SyncUIThreadSystemWebViewImpl impl, String url, Map headers) {
            this.impl = impl;
            this.url = url;
            this.headers = headers;
        }

        public static rx.functions.Action0 create(SyncUIThreadSystemWebViewImpl impl, String url, Map headers) {
            return new ProxyLoadUrlAction(impl, url, headers);
        }

        @Override
        public void call() {
            impl.loadUrlWithHeadersSuper(this.url, this.headers);
        }
    }
