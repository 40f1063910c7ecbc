package com.lanrovan.android.webview.crosswalk;

/**
 * The cookie store wants a URL; a bare host name such as "alpha.example" becomes
 * "http://alpha.example".
 */
class CookieUrl {

    private final String url;

    CookieUrl(String url) {
        this.url = url != null && !url.contains("://") ? "http://" + url : url;
    }

    @Override
    public String toString() {
        return url;
    }
}
