/*
 * Supplies CrossWalk-backed web views and a cookie manager through the WebViewFactory interface.
 * createWebView returns a new CrossWalkWebViewImpl on every call. getCookieManager creates one
 * adapter over XWalkCookieManager on first use and returns that same adapter afterwards. Cookie
 * URLs pass through CookieUrl before they reach CrossWalk.
 */
package com.lanrovan.android.webview.crosswalk;

import android.content.Context;
import android.support.annotation.Keep;

import com.android.wacai.webview.CookieManager2;
import com.android.wacai.webview.WebView2;
import com.android.wacai.webview.WebViewFactory;
import com.lanrovan.lib.common.log.Logger;

import org.xwalk.core.XWalkCookieManager;

@Keep
public class CrossWalkWebViewProvider implements WebViewFactory {
    public CrossWalkWebViewProvider() {
        Logger.debug("CrossWalkWebViewProvider", "use CrossWalkWebViewProvider");
    }

    @Override
    public WebView2 createWebView(Context context) {
        return new CrossWalkWebViewImpl(context);
    }

    private CookieManager2 mCookieManager;

    @Override
    public CookieManager2 getCookieManager() {
        if (mCookieManager == null) {
            mCookieManager = new CookieManagerImpl();
        }
        return mCookieManager;
    }

    class CookieManagerImpl implements CookieManager2 {

        XWalkCookieManager cookieManager = new XWalkCookieManager();

        @Override
        public void setCookie(String url, String value) {
            try {
                // Cookie acceptance is switched on before each write. Any exception from the write
                // is logged rather than thrown, so callers get no failure signal.
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie(normalizeUrl(url), value);
            } catch (Exception e) {
                Logger.error("CrossWalkCookieManager", "setCookie failed", e);
            }
        }

        @Override
        public void flush() {
            cookieManager.flushCookieStore();
        }

        @Override
        public String getCookie(String url) {
            // The URL is normalised the same way as in setCookie, so reads and writes use matching
            // URL forms.
            return cookieManager.getCookie(normalizeUrl(url));
        }

        private String normalizeUrl(String url) {
            return new CookieUrl(url).toString();
        }
    }
}
