/*
 * Stateless singleton filter in UrlInterceptor's filter list that matches a Uri carrying any
 * non-empty navTitle or navtitle parameter, whatever its value.
 */
package com.android.lanrovan.webview.navigation;

import android.net.Uri;

import rx.functions.Func1;

final class NavTitlePredicate implements Func1<Uri, Boolean> {
    private final static NavTitlePredicate INSTANCE = new NavTitlePredicate();

    private NavTitlePredicate() {
    }

    public static Func1<Uri, Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean call(Uri uri) {
        return UrlInterceptor.hasNavTitle(uri);
    }
}
