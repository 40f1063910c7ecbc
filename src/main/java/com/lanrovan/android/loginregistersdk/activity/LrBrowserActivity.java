/*
 * Web page screen whose title, menu text and menu id come from intent extras, with link handling
 * that keeps every navigation inside the same WebView. A lanrovan URL with host close acts as the
 * back key, and any other link is reloaded in place. The base class's headers are sent only when
 * the target host matches the host of the page currently shown.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvotra.point.tracking.TrackingKey;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.lib.common.log.Logger;

@TrackingKey(value = "LrBrowserActivity")
public class LrBrowserActivity extends BaseWebActivity {

    @Override
    protected void hideActionBar() {
        super.hideActionBar();
        setTitle(getIntent().getStringExtra("extra-key-title"));
    }

    @Override
    protected String getMenuText() {
        return getIntent().getStringExtra("extra-key-menu-txt");
    }

    @Override
    protected int getMenuId() {
        // Returns -1 when the extra is missing.
        return getIntent().getIntExtra("extra-key-menu-d", -1);
    }

    @Override
    protected void onMenuClicked(int menuId) {
        if (R.id.menu_change_user == menuId) {

        }
    }

    @Override
    protected void configureWebView(WebView webView) {
        webView.setWebViewClient(new BrowserWebViewClient());
    }


    private class BrowserWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("shouldOverrideUrlLoading", "url = " + url);
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // A lanrovan URL with host "close" behaves like the back key.
            if (scheme.contentEquals("lanrovan")) {
                String host = uri.getHost();
                if ("close".equalsIgnoreCase(host)) {
                    LrBrowserActivity.this.onBackPressed();
                    return true;
                }
            }
            // Headers go along only when the hosts match, so a jump to a different host loads
            // without the extra headers.
            if (isSameHost(uri, view.getUrl())) {
                view.loadUrl(url, LrBrowserActivity.this.getHeaders());
            } else {
                view.loadUrl(url);
            }
            // Returning true tells the WebView the load was handled here.
            return true;
        }

        /**
         * Compares hosts case-insensitively; a null current URL or a target with no host gives
         * false. For example, hosts "Shop.Site" and "shop.site" match.
         */
        private boolean isSameHost(Uri target, String currentUrl) {
            if (currentUrl == null) {
                return false;
            }
            String targetHost = target.getHost();
            String currentHost = Uri.parse(currentUrl).getHost();
            return targetHost != null && targetHost.equalsIgnoreCase(currentHost);
        }


    }
}
