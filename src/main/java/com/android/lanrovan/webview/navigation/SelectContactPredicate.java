/*
 * Stateless singleton filter in UrlInterceptor's filter list that matches a Uri whose host is
 * getSelectContact, compared ignoring case; a null Uri never matches.
 */
package com.android.lanrovan.webview.navigation;

import android.net.Uri;

import rx.functions.Func1;

final class SelectContactPredicate implements Func1<Uri, Boolean> {
    private final static SelectContactPredicate INSTANCE = new SelectContactPredicate();

    private SelectContactPredicate() {
    }

    public static Func1<Uri, Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean call(Uri uri) {
        return UrlInterceptor.isSelectContactUrl(uri);
    }
}
