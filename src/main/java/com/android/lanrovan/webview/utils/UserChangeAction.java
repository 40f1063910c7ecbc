/*
 * Raw Action1 registered as a whitelist download callback; it casts each value to Boolean and
 * calls SessionCookieManager.onUserChanged, which rewrites session_id for the current hosts.
 */
package com.android.lanrovan.webview.utils;

import rx.functions.Action1;

final class UserChangeAction implements Action1 {

    private final SessionCookieManager manager;

    private UserChangeAction(SessionCookieManager manager) {
        this.manager = manager;
    }

    public static Action1 create(SessionCookieManager manager) {
        return new UserChangeAction(manager);
    }

    @Override
    public void call(Object value) {
        manager.onUserChanged((Boolean) value);
    }
}
