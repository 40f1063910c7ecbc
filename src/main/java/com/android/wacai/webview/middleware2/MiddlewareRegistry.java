/*
 * Builds the default ordered middleware list and a separate fallback list in a static initializer
 * and hands both lists out directly. The order of the adds is the order a chain runs them. Two
 * entries are defined inline: an error middleware that restyles the nav bar and then continues,
 * and a view action from a factory given a function that inflates an error view whose retry target
 * reloads the page.
 */
package com.android.wacai.webview.middleware2;

import android.view.LayoutInflater;
import android.view.View;

import com.android.wacai.webview.R;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewOption;
import com.android.lanrovan.webview.navigation.ActivityResultHandler;
import com.android.lanrovan.webview.navigation.NavBarHandler;
import com.android.lanrovan.webview.navigation.UrlInterceptor;
import com.android.wacai.webview.middleware.DataServiceStarter;
import com.android.wacai.webview.middleware.DialogPlugin;
import com.android.wacai.webview.middleware.ExternalUrlPlugin;
import com.android.wacai.webview.middleware.FileChooserPlugin;
import com.android.wacai.webview.middleware.InternalHeadersPlugin;
import com.android.wacai.webview.middleware.JsBridgeInjectPlugin;
import com.android.wacai.webview.middleware.NetworkStatusPlugin;
import com.android.wacai.webview.middleware.SessionResetPlugin;
import com.android.lanrovan.webview.middleware.SslErrorMiddleware;
import com.android.lanrovan.webview.middleware.SubscriptionMiddleware;
import com.android.wacai.webview.middleware.TitlePlugins;
import com.android.lanrovan.webview.middleware.TokenCheckMiddleware;
import com.android.lanrovan.webview.viewaction.ViewActionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 注册用户或者平台对事件的处理，即中间件
 */
public class MiddlewareRegistry {

    /**
     * Returned as is by getMiddlewares, so a caller that changes it changes the defaults for the
     * whole process.
     */
    private final static List<Middleware> middlewares = new ArrayList<>();
    /**
     * Holds only the error title plugin and is reached only through getFallbacks.
     */
    private final static List<Middleware> fallbacks = new ArrayList<>();

    static {
        middlewares.add(new SessionResetPlugin());

        // Lambda typed as ErrorMiddleware, so its three arguments map onto handleError.
        middlewares.add((ErrorMiddleware) (ctx, stop, next) -> showErrorState(ctx, stop, next));

        middlewares.add(new SslErrorMiddleware());

        middlewares.add(new TitlePlugins.LoadTimeoutPlugin());

        middlewares.add(new DataServiceStarter());

        middlewares.add(new TokenCheckMiddleware());

        middlewares.add(new InternalHeadersPlugin());

        middlewares.add(new JsBridgeInjectPlugin());

        middlewares.add(new DialogPlugin());

        middlewares.add(new NetworkStatusPlugin());

        middlewares.add(new SubscriptionMiddleware());

        middlewares.add(new NavBarHandler());

        middlewares.add(new UrlInterceptor());

        // The factory gets a function from context to view; each call of createErrorView inflates
        // a new layout.
        middlewares.add(ViewActionFactory.create((o) -> createErrorView(o)));

        middlewares.add(new ActivityResultHandler());

        middlewares.add(new FileChooserPlugin());

        middlewares.add(new ExternalUrlPlugin());


        fallbacks.add(new TitlePlugins.ErrorTitlePlugin());
    }

    static void showErrorState(WebViewContext wacWebViewContext, Stop stop, Next next) {
        // The helper's openPage runs before openPageWithStyle applies the RED theme, and
        // next.proceed() then always lets later middlewares run.
        wacWebViewContext.getHost().getNavBar().getHelper().openPage();
        wacWebViewContext.getHost().getNavBar().getHelper().openPageWithStyle(WebViewOption.Theme.RED);
        next.proceed();
    }

    static View createErrorView(final WebViewContext ctx) {
        // Inflated with a null parent and not attached, so the caller decides where the view goes.
        final View view = LayoutInflater.from(ctx.getWebView().getContext()).inflate(R.layout.webv_webview_error, null, false);
        final View mLoadErrorView = view.findViewById(R.id.wv_load_error);
        // If the layout lacks the retry target, the view is returned with no click handler.
        if (null != mLoadErrorView) {
            mLoadErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onRetryClick(ctx, v);
                }
            });
        }
        return view;
    }

    static void onRetryClick(final WebViewContext ctx, View v) {
        // Retry only reloads the web view; the middleware list is not consulted here.
        ctx.getWebView().reload();
    }

    public static List<Middleware> getMiddlewares() {
        return middlewares;
    }

    public static List<Middleware> getFallbacks() {
        return fallbacks;
    }
}
