/*
 * Writes session and auth cookies into the WebView cookie store for every host in
 * HostWhiteListManager's list. The singleton is created when the class initializes: it writes
 * session_id at once, then subscribes to session id changes and to whitelist downloads, and each
 * of these rewrites session_id for the current hosts. registerLoginListener adds a second
 * whitelist callback that, on true, rewrites the auth cookies. Auth cookies are written, or
 * reported present, only when the SDK extractor reports a debug build.
 */
package com.android.lanrovan.webview.utils;

import android.text.TextUtils;

import com.android.wacai.webview.WebViewSdk;
import com.lanrovan.android.point.SessionManager;
import com.lanrovan.lib.common.sdk.AppInfoProvider;
import com.lanrovan.lib.common.sdk.SdkManager;

import rx.Observable;

public class SessionCookieManager {

    private static SessionCookieManager instance = new SessionCookieManager();

    private SessionCookieManager() {
        // Uses the hosts known at this moment; if the whitelist has not been loaded yet, nothing
        // is written until a download response or a session change arrives.
        setCookieForHosts("session_id", SessionManager.getInstance().getSessionId());
        SessionManager.getInstance().addListener(SessionIdListener.create(this));
        HostWhiteListManager.getInstance().addCallback(UserChangeAction.create(this));
    }

    final void onSessionIdChanged(String oldSessionId, String newSessionId) {
        setCookieForHosts("session_id", newSessionId);
    }

    /**
     * Ignores its argument and rereads the current session id, so a whitelist that now names
     * different hosts also gets the cookie.
     */
    final void onUserChanged(Boolean aBoolean) {
            setCookieForHosts("session_id", SessionManager.getInstance().getSessionId());
    }

    public static SessionCookieManager getInstance() {
        return instance;
    }

    public void registerLoginListener() {
        HostWhiteListManager.getInstance().addCallback(LoginStateAction.create(this));
    }

    final void onLoginStateChanged(Boolean aBoolean) {
        if (aBoolean) {
            // The empty Observable completes as soon as it is subscribed, so SessionSyncAction
            // runs synchronously on the calling thread.
            Observable.empty().doOnCompleted(SessionSyncAction.create(this)).subscribe(new ActivityResultCallback());
        }
    }

    final void refreshAuthCookies() {
        setAuthCookies();
    }

    /**
     * Writes four token cookies per host, each set to the extractor's version string, then
     * session_id, then flushes. For example, with version 1.2 and host a.example the store
     * receives wctk=1.2;domain=.a.example.
     */
    public synchronized void setAuthCookies() {
        if (SdkManager.getInstance().getExtractor().isDebug()) {
            AppInfoProvider extractor = SdkManager.getInstance().getExtractor();
            String[] hosts = HostWhiteListManager.getInstance().getHosts();
            for (String host : hosts) {
                setCookie(host, String.format("%s=%s", "wctk", extractor.getVersion()));
                setCookie(host, String.format("%s=%s", "access_token", extractor.getVersion()));
                setCookie(host, String.format("%s=%s", "X-Access-Token", extractor.getVersion()));
                setCookie(host, String.format("%s=%s", "X-ACCESS-TOKEN", extractor.getVersion()));
            }
            setCookieForHosts("session_id", SessionManager.getInstance().getSessionId());
            flushCookies();
        }
    }

    /**
     * Blanks each token cookie by writing an empty value instead of removing it; session_id is
     * left alone.
     */
    public synchronized void clearAuthCookies() {
        String[] hosts = HostWhiteListManager.getInstance().getHosts();
        for (String host : hosts) {
            setCookie(host, "wctk=");
            setCookie(host, "access_token=");
            setCookie(host, "X-Access-Token=");
            setCookie(host, "X-ACCESS-TOKEN=");
        }
        flushCookies();
    }

    /**
     * Flushes once, after all hosts are written, rather than after each cookie.
     */
    private void setCookieForHosts(String key, String value) {
        String[] hosts = HostWhiteListManager.getInstance().getHosts();
        for (String host : hosts) {
            setCookie(host, key + "=" + value);
        }
        flushCookies();
    }

    /**
     * The first argument is a bare host, not a full URL: it is both the target and, with a leading
     * dot, the cookie domain, so subdomains also receive the cookie.
     */
    public void setCookie(String url, String cookieStr) {
        WebViewSdk.getFactory().getFactory().getCookieManager().setCookie(url, cookieStr + ";domain=." + url);
    }

    public void flushCookies() {
        WebViewSdk.getFactory().getFactory().getCookieManager().flush();
    }

    /**
     * Returns true only if every host has a non-empty cookie string holding all four token pairs
     * with the current version, and stops at the first host that fails. With an empty host list
     * the loop is skipped and true is returned; outside debug builds the result is always false.
     */
    public Boolean hasAuthCookies() {
        if (SdkManager.getInstance().getExtractor().isDebug()) {
            boolean result = true;
            for (String host : HostWhiteListManager.getInstance().getHosts()) {
                String cookie = WebViewSdk.getFactory().getFactory().getCookieManager().getCookie(host);
                if (TextUtils.isEmpty(cookie)) {
                    return false;
                }
                result = result & cookie.contains(String.format("%s=%s", "wctk", SdkManager.getInstance().getExtractor().getVersion()));
                result = result & cookie.contains(String.format("%s=%s", "X-Access-Token", SdkManager.getInstance().getExtractor().getVersion()));
                result = result & cookie.contains(String.format("%s=%s", "X-ACCESS-TOKEN", SdkManager.getInstance().getExtractor().getVersion()));
                result = result & cookie.contains(String.format("%s=%s", "access_token", SdkManager.getInstance().getExtractor().getVersion()));
                if (!result) {
                    return false;
                }
            }
            return result;
        }
        return false;
    }
}
