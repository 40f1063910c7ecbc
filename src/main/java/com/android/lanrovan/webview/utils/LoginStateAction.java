package com.android.lanrovan.webview.utils;

import rx.c.b_2;

/**
 * Whitelist callback; casts the value to Boolean, and true triggers an auth cookie refresh.
 */
final class LoginStateAction implements b_2 {

    private final SessionCookieManager manager;

    private LoginStateAction(SessionCookieManager manager) {
        this.manager = manager;
    }

    public static b_2 create(SessionCookieManager manager) {
        return new LoginStateAction(manager);
    }

    @Override
    public void call(Object value) {
        manager.onLoginStateChanged((Boolean) value);
    }
}
