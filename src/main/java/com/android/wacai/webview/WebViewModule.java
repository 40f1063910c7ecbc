/*
 * Plugs the WebView SDK into the host app's module system. init starts WebViewSdk, and start does
 * nothing. On moving to the foreground or background the session id is refreshed first, then the
 * auth cookies are set or cleared.
 */
package com.android.wacai.webview;

import android.app.Application;

import com.android.lanrovan.webview.utils.SessionCookieManager;
import com.lanrovan.android.point.SessionManager;
import com.lanrovan.lib.common.sdk.AppInfoProvider;
import com.lanrovan.lib.common.sdk.TokenErrorHandler;
import com.lanrovan.lib.common.sdk.ModuleFactory;
import com.lanrovan.lib.common.sdk.SdkModule;

public class WebViewModule implements ModuleFactory {

    @Override
    public SdkModule createModule() {
        return new SdkModule() {

            @Override
            public void init(Application application, AppInfoProvider hostInfoExtractor, TokenErrorHandler hostInfoUpdater) {
                // Only the Application is used; the app info provider and the token error handler
                // are not passed on.
                WebViewSdk.init(application);
            }

            @Override
            public void start(Application application) {
            }

            @Override
            public void onForeground() {
                SessionManager.getInstance().refreshSessionId();
                SessionCookieManager.getInstance().setAuthCookies();
            }

            @Override
            public void onBackground() {
                SessionManager.getInstance().refreshSessionId();
                SessionCookieManager.getInstance().clearAuthCookies();
            }
        };
    }
}
