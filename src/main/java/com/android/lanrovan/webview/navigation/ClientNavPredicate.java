package com.android.lanrovan.webview.navigation;

import android.net.Uri;

import rx.functions.Func1;

/**
 * Stateless singleton filter matching URLs with any non-empty lanrovanClientNav value, 1 or not.
 */
final class ClientNavPredicate implements Func1<Uri, Boolean> {
    private final static ClientNavPredicate INSTANCE = new ClientNavPredicate();

    private ClientNavPredicate() {
    }

    public static Func1<Uri, Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean call(Uri uri) {
        return UrlInterceptor.hasClientNav(uri);
    }
}
