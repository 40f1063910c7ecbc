/*
 * Decides how non-HTTP URLs from the page are handled: Neutron URLs go to the in-app router, and
 * anything else is parsed as an Android intent and launched in an external app that can resolve
 * it. HTTP URLs return false.
 */
package com.android.wacai.webview.middleware;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.middleware2.UrlMiddleware;
import com.android.wacai.webview.utils.WebViewHelper;
import com.lanrovan.android.neutron.NeutronRouter;

import java.net.URISyntaxException;
import java.util.List;

/**
 * Obtain or import the third party handling of url.
 */
public class ExternalUrlPlugin extends UrlMiddleware {

    @Override
    public boolean shouldIntercept(WebViewContext ctx, String url) {
        if (WebViewHelper.isHttpUrl(url)) {
            return false;
        }
        // A Neutron URL with no registered target yields true without trying to open it or any
        // external app.
        if (WebViewHelper.isNeutronUrl(url) && !NeutronRouter.getInstance().hasTarget(url)) {
            return true;
        }
        // Tries the Neutron router first; the URL is turned into an intent only if that returns
        // false.
        return WebViewHelper.openNeutronUrl(ctx.getHost().getActivity(), url)
            || launchExternal(ctx, url);
    }

    private boolean launchExternal(WebViewContext ctx, String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing component and selector leaves resolution to intent filters, so the URI
            // itself cannot name a specific component.
            intent.setComponent(null);
            intent.setSelector(null);
        } catch (URISyntaxException e) {
            return false;
        }
        if (canHandleIntent(ctx.getHost().getActivity(), intent)) {
            // Starting an activity from the application context, not an activity, requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ctx.getWebView().getContext().getApplicationContext().startActivity(intent);
            } catch (Exception e) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (activities.size() > 0);
    }
}
