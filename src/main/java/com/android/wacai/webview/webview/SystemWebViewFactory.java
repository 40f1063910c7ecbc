/*
 * Creates SyncUIThreadSystemWebViewImpl views and hands out a single cookie manager backed by the
 * platform CookieManager. That manager is built on first request and reused. Its constructor also
 * creates the CookieSyncManager instance that flush obtains later.
 */
package com.android.wacai.webview.webview;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.wacai.webview.CookieManager2;
import com.android.wacai.webview.WebView2;
import com.android.wacai.webview.WebViewFactory;
import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.common.sdk.SdkManager;

public class SystemWebViewFactory implements WebViewFactory {
    private CookieManager2 cookieManager;

    public SystemWebViewFactory() {
    }

    public WebView2 createWebView(Context context) {
        return new SyncUIThreadSystemWebViewImpl(context);
    }

    /**
     * Built lazily on the first call; later calls return the same instance, so
     * CookieSyncManager.createInstance runs once per factory.
     */
    public CookieManager2 getCookieManager() {
        if (cookieManager == null) {
            cookieManager = new SystemWebViewFactory.SystemCookieManager();
        }

        return cookieManager;
    }

    class SystemCookieManager implements CookieManager2 {
        SystemCookieManager() {
            // CookieSyncManager must be created before flush calls getInstance.
            android.webkit.CookieSyncManager.createInstance(SdkManager.getInstance().getContext());
        }

        /**
         * Cookie acceptance is switched on before each write. Any exception is logged and
         * swallowed, so callers get no failure signal.
         */
        public void setCookie(String url, String value) {
            try {
                CookieManager instance = CookieManager.getInstance();
                instance.setAcceptCookie(true);
                instance.setCookie(url, value);
            } catch (Exception e) {
                Logger.error("SystemCookieManager", "setCookie failed", e);
            }

        }

        /**
         * Syncs through CookieSyncManager on every version, and from Lollipop on also calls
         * CookieManager.flush. Failures are only logged.
         */
        public void flush() {
            try {
                CookieSyncManager.getInstance().sync();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().flush();
                }
            } catch (Exception e) {
                Logger.error("SystemCookieManager", "flush failed", e);
            }

        }

        /**
         * Unlike setCookie and flush, this has no try block, so any exception reaches the caller.
         */
        public String getCookie(String url) {
            return CookieManager.getInstance().getCookie(url);
        }
    }
}
