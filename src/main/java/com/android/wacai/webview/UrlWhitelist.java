/*
 * Tests a URL against a list of regular expressions with String.matches, which must match the
 * whole URL, not a part of it. A null or empty URL gives false, and so does an empty pattern list.
 */
package com.android.wacai.webview;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UrlWhitelist {

    private static UrlWhitelist INSTANCE = new UrlWhitelist();

    private List<String> patterns;

    private UrlWhitelist() {
        patterns = new ArrayList<>();
    }

    public static UrlWhitelist getInstance() {
        return INSTANCE;
    }

    public boolean matches(String url) {
        if (TextUtils.isEmpty(url)) return false;

        for (String pattern : patterns) {
            if (url.matches(pattern)) {
                return true;
            }
        }
        return false;
    }
}
