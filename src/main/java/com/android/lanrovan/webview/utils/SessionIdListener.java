/*
 * Adapts SessionManager's session change notifications to SessionCookieManager.onSessionIdChanged,
 * passing the old and new ids unchanged; the manager registers one in its constructor.
 */
package com.android.lanrovan.webview.utils;

import com.lanrovan.android.point.SessionManager;

final class SessionIdListener implements SessionManager.SessionListener {

    private final SessionCookieManager manager;

    private SessionIdListener(SessionCookieManager manager) {
        this.manager = manager;
    }

    public static SessionManager.SessionListener create(SessionCookieManager manager) {
        return new SessionIdListener(manager);
    }

    @Override
    public void onSessionChanged(String oldSessionId, String newSessionId) {
        manager.onSessionIdChanged(oldSessionId, newSessionId);
    }
}
