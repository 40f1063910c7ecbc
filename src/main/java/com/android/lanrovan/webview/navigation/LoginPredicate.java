/*
 * Stateless singleton filter in UrlInterceptor's filter list that matches a Uri whose need_login
 * query parameter is 1; a null Uri never matches.
 */
package com.android.lanrovan.webview.navigation;

import android.net.Uri;

import rx.functions.Func1;

final class LoginPredicate implements Func1<Uri, Boolean> {
    private final static LoginPredicate INSTANCE = new LoginPredicate();

    private LoginPredicate() {
    }

    public static Func1<Uri, Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean call(Uri uri) {
        return UrlInterceptor.needsLogin(uri);
    }
}
