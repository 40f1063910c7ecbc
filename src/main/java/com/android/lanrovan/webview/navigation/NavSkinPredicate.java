/*
 * Stateless singleton filter in UrlInterceptor's filter list that matches a Uri carrying any
 * non-empty navSkin or navskin parameter, whatever its value.
 */
package com.android.lanrovan.webview.navigation;

import android.net.Uri;

import rx.functions.Func1;

final class NavSkinPredicate implements Func1<Uri, Boolean> {
    private final static NavSkinPredicate INSTANCE = new NavSkinPredicate();

    private NavSkinPredicate() {
    }

    public static Func1<Uri, Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean call(Uri uri) {
        return UrlInterceptor.hasNavSkin(uri);
    }
}
