/*
 * Stateless singleton filter in UrlInterceptor's filter list that matches a Uri whose scheme is
 * lanrovan and whose host is close, ignoring case.
 */
package com.android.lanrovan.webview.navigation;

import android.net.Uri;

import rx.functions.Func1;

final class ClosePredicate implements Func1<Uri, Boolean> {
    private final static ClosePredicate INSTANCE = new ClosePredicate();

    private ClosePredicate() {
    }

    public static Func1<Uri, Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean call(Uri uri) {
        return UrlInterceptor.isCloseUrl(uri);
    }
}
