/*
 * Stateless singleton filter in UrlInterceptor's filter list that matches a Uri whose host is
 * getContacts, ignoring case; a null Uri never matches.
 */
package com.android.lanrovan.webview.navigation;

import android.net.Uri;

import rx.functions.Func1;

final class GetContactsPredicate implements Func1<Uri, Boolean> {
    private final static GetContactsPredicate INSTANCE = new GetContactsPredicate();

    private GetContactsPredicate() {
    }

    public static Func1<Uri, Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean call(Uri uri) {
        return UrlInterceptor.isGetContactsUrl(uri);
    }
}
