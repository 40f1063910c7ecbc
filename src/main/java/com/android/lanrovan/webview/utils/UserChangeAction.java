package com.android.lanrovan.webview.utils;

import rx.c.b_2;

/**
 * Whitelist callback; casts the value to Boolean and has the manager rewrite session_id.
 */
final class UserChangeAction implements b_2 {

    private final SessionCookieManager manager;

    private UserChangeAction(SessionCookieManager manager) {
        this.manager = manager;
    }

    public static b_2 create(SessionCookieManager manager) {
        return new UserChangeAction(manager);
    }

    @Override
    public void call(Object value) {
        manager.onUserChanged((Boolean) value);
    }
}
