/*
 * Static helpers that read navigation flags from a Uri's query string or host for the URL
 * predicates and NavBarHandler, plus stripQueryParam for editing a URL string. Flags either
 * require the value 1 (need_login, popup, navClose), accept any non-empty value (navSkin,
 * navTitle), or compare host or scheme ignoring case.
 */
package com.android.lanrovan.webview.navigation;

import android.net.Uri;
import android.text.TextUtils;

public final class UrlUtils {

    /**
     * Result of getLanrovanClientNav: TRUE for value 1, FALSE for any other non-empty value, NONE
     * when no spelling is present.
     */
    public enum TriState {
        TRUE, FALSE, NONE
    }

    public static boolean needsLogin(Uri uri) {
        if (uri == null) return false;
        return "1".equalsIgnoreCase(uri.getQueryParameter("need_login"));
    }

    public static String stripQueryParam(String url, String param) {
        if (!TextUtils.isEmpty(url) && url.contains(param)) {
            String newUrl = url;
            try {
                Uri uri = Uri.parse(url);
                if (!TextUtils.isEmpty(uri.getQueryParameter(param))) {
                    //存在该参数后才删除
                    newUrl = url.replace(param + "=" + uri.getQueryParameter(param), "");
                }
            } catch (Exception e) {
                //ignored
            }
            //去掉多余的"?&"， "&&"， "?"
            if (newUrl.contains("?&")) {
                newUrl = newUrl.replace("?&", "?");
            }
            if (newUrl.contains("&&")) {
                newUrl = newUrl.replace("&&", "&");
            }
            if (newUrl.endsWith("?") || newUrl.endsWith("&")) {
                newUrl = newUrl.substring(0, newUrl.length() - 1);
            }
            return newUrl;
        }
        return url;
    }

    public static boolean isPopup(Uri uri) {
        if (uri == null) return false;
        return "1".equalsIgnoreCase(uri.getQueryParameter("popup"));
    }


    public static boolean hasNavSkin(Uri uri) {
        // The camel-case name is tried before the lowercase one; any non-empty value counts, so
        // navSkin=0 still returns true.
        String ret = uri.getQueryParameter("navSkin");
        if (TextUtils.isEmpty(ret)) {
            ret = uri.getQueryParameter("navSkin".toLowerCase());
        }
        return !TextUtils.isEmpty(ret);
    }

    /**
     * Spellings are tried in order lanrovanClientNav, wacaiclientNav, wacaiclientnav, and the first
     * non-empty one wins. Any failure, including a null uri, gives NONE.
     */
    public static TriState getLanrovanClientNav(Uri uri) {
        try {
            String ret = uri.getQueryParameter("lanrovanClientNav");
            if (TextUtils.isEmpty(ret)) {
                ret = uri.getQueryParameter("wacaiclientNav");  //兼容小写写法
            }
            if (TextUtils.isEmpty(ret)) {
                ret = uri.getQueryParameter("lanrovanClientNav".toLowerCase());
            }

            if (TextUtils.isEmpty(ret)) {
                return TriState.NONE;
            } else {
                // Only the exact string 1 gives TRUE, so values such as true or 0 give FALSE.
                return "1".equals(ret) ? TriState.TRUE : TriState.FALSE;
            }
        } catch (Throwable throwable) {
            return TriState.NONE;
        }
    }

    public static boolean hasNavTitle(Uri uri) {
        String ret = uri.getQueryParameter("navTitle");
        if (TextUtils.isEmpty(ret)) {
            ret = uri.getQueryParameter("navTitle".toLowerCase());
        }
        return !TextUtils.isEmpty(ret);
    }

    public static boolean hasNavClose(Uri uri) {
        String ret = uri.getQueryParameter("navClose");
        if (TextUtils.isEmpty(ret)) {
            ret = uri.getQueryParameter("navClose".toLowerCase());
        }
        // Unlike navSkin and navTitle, the value must be 1, so navClose=0 gives false.
        return "1".equalsIgnoreCase(ret);
    }

    public static boolean isTelUrl(String url) {
        return url != null && url.startsWith("tel:");
    }

    public static boolean isCloseUrl(Uri uri) {
        // Both the scheme lanrovan and the host close are required, each compared ignoring case.
        return (uri != null)
                && "lanrovan".equalsIgnoreCase(uri.getScheme())
                && "close".equalsIgnoreCase(uri.getHost());
    }



    public static boolean isTakePhotoUrl(Uri uri) {
        if (uri == null) return false;
        return "takephoto".equalsIgnoreCase(uri.getHost());
    }

    public static boolean isGetContactsUrl(Uri uri) {
        if (uri == null) return false;
        return "getContacts".equalsIgnoreCase(uri.getHost());
    }

    public static boolean isSelectContactUrl(Uri uri) {
        if (uri == null) return false;
        return "getSelectContact".equalsIgnoreCase(uri.getHost());
    }
}
