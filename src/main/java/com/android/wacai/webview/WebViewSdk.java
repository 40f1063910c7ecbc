/*
 * Static entry point that sets up the web view SDK and opens URLs. init must run before getFactory
 * returns anything other than null. It wires activity results, the factory holder, the h5 routing
 * callback and listener, the session cookie login listener, the host whitelist and the registered
 * middlewares, then logs if the file provider is missing. initBridgeOnce separately puts a
 * telephone URL interceptor at the front of the middleware chain and adds the fallbacks, at most
 * once per process.
 */
package com.android.wacai.webview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.util.Log;

import com.android.wacai.webview.middleware2.MiddlewareManager;
import com.android.wacai.webview.middleware2.MiddlewareRegistry;
import com.android.wacai.webview.middleware2.UrlMiddleware;
import com.android.lanrovan.webview.navigation.UrlUtils;
import com.android.lanrovan.webview.neutron.NeutronHandler;
import com.android.lanrovan.webview.neutron.NeutronOpenAction;
import com.android.lanrovan.webview.utils.HostWhiteListManager;
import com.android.lanrovan.webview.utils.SessionCookieManager;
import com.android.wacai.webview.utils.WebViewHelper;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.rxactivityresult.RxActivityResultInitializer;

public class WebViewSdk {

    private static WebViewFactoryHolder factory;
    /**
     * Read and written only inside the synchronized initBridgeOnce; once true, repeat calls add no
     * duplicate middlewares.
     */
    private static boolean initialized;

    public static void init(Application application) {
        RxActivityResultInitializer.init(application);
        factory = new WebViewFactoryHolder();
        registerNeutronPlugins();
        SessionCookieManager.getInstance().registerLoginListener();
        HostWhiteListManager.getInstance().reload();
        MiddlewareManager.getInstance().addMiddlewares(MiddlewareRegistry.getMiddlewares());
        checkFileProvider(application);
    }

    public static synchronized void initBridgeOnce() {
        if (!initialized) {
            // Added first so that tel URLs are caught before any other middleware; the URL is
            // handed to the page's onUrlLoad handler, and returning true stops the normal load.
            MiddlewareManager.getInstance().addMiddlewareFirst(new UrlMiddleware() {
                @Override
                public boolean shouldIntercept(WebViewContext ctx, String url) {
                    if (UrlUtils.isTelUrl(url)) {
                        ctx.getWebView().getJsBridge().callHandler("onUrlLoad", url);
                        return true;
                    }
                    return false;
                }
            });
            MiddlewareManager.getInstance().addMiddlewares(MiddlewareRegistry.getFallbacks());
            initialized = true;
        }
    }

    public static void openUrl(Context ctx, String url) {
        Intent intent = WebViewHelper.createWebViewIntent(ctx, url);
        ctx.startActivity(intent);
    }

    private static void registerNeutronPlugins() {
        NeutronRouter.getInstance().registerCallback("h5", new NeutronOpenAction());
        NeutronRouter.getInstance().registerListener("h5", new NeutronHandler());
    }

    public static WebViewFactoryHolder getFactory() {
        return factory;
    }

    private static void checkFileProvider(Application application) {
        // resolveContentProvider returns null when no provider declares this authority; init then
        // only logs and carries on.
        ProviderInfo providerInfo = application.getPackageManager().resolveContentProvider(FileProviderUtil.FILE_PROVIDER_AUTHORITY, PackageManager.GET_META_DATA);
        if (providerInfo == null) {
            Log.e("WebViewSDK", "Planck File Provider not exist!");
        }
    }
}
