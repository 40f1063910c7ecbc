/*
 * Decides whether a URL about to load is intercepted by testing it against a list of URL
 * predicates built in the constructor. shouldIntercept may first strip the popup parameter, then
 * runs matchesFilter, and on a match sends the URL to the page through the bridge handler
 * onUrlLoad. Each predicate delegates back to one static helper at the bottom, which wraps
 * UrlUtils, so the filters hold no state.
 */
package com.android.lanrovan.webview.navigation;

import android.net.Uri;
import android.text.TextUtils;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.middleware2.UrlMiddleware;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

public class UrlInterceptor extends UrlMiddleware {

    private List<Func1<Uri, Boolean>> filters = new ArrayList<>();

    public UrlInterceptor() {
        initFilters();
    }

    @Override
    public boolean shouldIntercept(WebViewContext wacWebViewContext, String url) {
        if (isCurrentUrlEmpty(wacWebViewContext)) {
            // 当前页面url为空时, 去掉popup参数后再判断
            url = UrlUtils.stripQueryParam(url, "popup");
        }
        boolean intercepted = matchesFilter(url);
        if (intercepted) {
            // The page receives the URL as tested, after any popup stripping.
            wacWebViewContext.getWebView().getJsBridge().callHandler("onUrlLoad", url);
        }
        return intercepted;
    }

    public boolean matchesFilter(String url) {
        try {
            Uri uri = Uri.parse(url);
            // Filters run in list order and the first true result returns; an exception from
            // parsing or from any filter makes the whole result false, even if a later filter
            // would have matched.
            for (Func1<Uri, Boolean> filter : filters) {
                boolean res = filter.call(uri);
                if (res) {
                    return true;
                }
            }
        } catch (Exception ignore) {

        }
        return false;
    }

    private boolean isCurrentUrlEmpty(WebViewContext wacWebViewContext) {
        // A null context counts as having no current page.
        return wacWebViewContext == null
                || TextUtils.isEmpty(wacWebViewContext.getWebView().getCurrentUrl());
    }


    private void initFilters() {
        // The isEmpty guard keeps the list from doubling if this runs again.
        if (this.filters.isEmpty()) {
            this.filters.add(PopupPredicate.getInstance());
            this.filters.add(LoginPredicate.getInstance());
            this.filters.add(ClientNavPredicate.getInstance());
            this.filters.add(NavSkinPredicate.getInstance());
            this.filters.add(NavTitlePredicate.getInstance());
            this.filters.add(NavClosePredicate.getInstance());
            this.filters.add(ClosePredicate.getInstance());
            this.filters.add(TakePhotoPredicate.getInstance());
            this.filters.add(GetContactsPredicate.getInstance());
            this.filters.add(SelectContactPredicate.getInstance());
        }
    }

    static Boolean isPopup(Uri uri) {
        return UrlUtils.isPopup(uri);
    }

    static Boolean needsLogin(Uri uri) {
        return UrlUtils.needsLogin(uri);
    }

    static Boolean hasClientNav(Uri uri) {
        return UrlUtils.getLanrovanClientNav(uri) != UrlUtils.TriState.NONE;
    }

    static Boolean hasNavSkin(Uri uri) {
        return UrlUtils.hasNavSkin(uri);
    }

    static Boolean hasNavTitle(Uri uri) {
        return UrlUtils.hasNavTitle(uri);
    }

    static Boolean hasNavClose(Uri uri) {
        return UrlUtils.hasNavClose(uri);
    }

    static Boolean isCloseUrl(Uri uri) {
        return UrlUtils.isCloseUrl(uri);
    }

    static Boolean isTakePhotoUrl(Uri uri) {
        return UrlUtils.isTakePhotoUrl(uri);
    }

    static Boolean isGetContactsUrl(Uri uri) { return UrlUtils.isGetContactsUrl(uri);}

    static Boolean isSelectContactUrl(Uri uri) { return UrlUtils.isSelectContactUrl(uri);}
}
