/*
 * Raw Action1 that casts each emitted value to Boolean and passes it to
 * SessionCookieManager.onLoginStateChanged; a non-Boolean value throws ClassCastException.
 */
package com.android.lanrovan.webview.utils;

import rx.functions.Action1;

final class LoginStateAction implements Action1 {

    private final SessionCookieManager manager;

    private LoginStateAction(SessionCookieManager manager) {
        this.manager = manager;
    }

    public static Action1 create(SessionCookieManager manager) {
        return new LoginStateAction(manager);
    }

    @Override
    public void call(Object value) {
        manager.onLoginStateChanged((Boolean) value);
    }
}
