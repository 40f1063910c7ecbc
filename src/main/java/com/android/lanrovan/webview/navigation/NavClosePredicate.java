/*
 * Stateless singleton filter in UrlInterceptor's filter list that matches a Uri whose navClose or
 * navclose parameter equals 1, ignoring case.
 */
package com.android.lanrovan.webview.navigation;

import android.net.Uri;

import rx.functions.Func1;

final class NavClosePredicate implements Func1<Uri, Boolean> {
    private final static NavClosePredicate INSTANCE = new NavClosePredicate();

    private NavClosePredicate() {
    }

    public static Func1<Uri, Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean call(Uri uri) {
        return UrlInterceptor.hasNavClose(uri);
    }
}
