/*
 * Stateless singleton filter in UrlInterceptor's filter list that matches a Uri whose host is
 * takephoto, compared ignoring case; a null Uri never matches.
 */
package com.android.lanrovan.webview.navigation;

import android.net.Uri;

import rx.functions.Func1;

final class TakePhotoPredicate implements Func1<Uri, Boolean> {
    private final static TakePhotoPredicate INSTANCE = new TakePhotoPredicate();

    private TakePhotoPredicate() {
    }

    public static Func1<Uri, Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean call(Uri uri) {
        return UrlInterceptor.isTakePhotoUrl(uri);
    }
}
