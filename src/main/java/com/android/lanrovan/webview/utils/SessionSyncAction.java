/*
 * Action0 that makes SessionCookieManager rewrite its auth cookies; it serves as the completion
 * hook in onLoginStateChanged.
 */
package com.android.lanrovan.webview.utils;

import rx.functions.Action0;

final class SessionSyncAction implements Action0 {

    private final SessionCookieManager manager;

    private SessionSyncAction(SessionCookieManager manager) {
        this.manager = manager;
    }

    public static Action0 create(SessionCookieManager manager) {
        return new SessionSyncAction(manager);
    }

    @Override
    public void call() {
        manager.refreshAuthCookies();
    }
}
