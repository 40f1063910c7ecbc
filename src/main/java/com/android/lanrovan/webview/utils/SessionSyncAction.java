package com.android.lanrovan.webview.utils;

import rx.c.a_2;

/**
 * Refreshes the manager's auth cookies each time it is invoked.
 */
final class SessionSyncAction implements a_2 {

    private final SessionCookieManager manager;

    private SessionSyncAction(SessionCookieManager manager) {
        this.manager = manager;
    }

    public static a_2 create(SessionCookieManager manager) {
        return new SessionSyncAction(manager);
    }

    @Override
    public void a() {
        manager.refreshAuthCookies();
    }
}
