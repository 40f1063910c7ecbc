/*
 * Binds one configured menu button and its WebView2 into a click listener. Every click hands both
 * of them, plus the clicked view, to the static NavBarImpl.onMenuButtonClicked, so the listener
 * keeps no state beyond these two references.
 */
package com.android.lanrovan.webview.app.nav;

import android.view.View;

import com.android.wacai.webview.WebView2;
import com.android.wacai.webview.WebViewOption;

final class NavItemClickListener implements View.OnClickListener {

    private final WebViewOption.Button buttonHandler;
    private final WebView2 webViewHolder;

    private NavItemClickListener(WebViewOption.Button buttonHandler, WebView2 webViewHolder) {
        this.buttonHandler = buttonHandler;
        this.webViewHolder = webViewHolder;
    }

    public static View.OnClickListener create(WebViewOption.Button buttonHandler, WebView2 webViewHolder) {
        return new NavItemClickListener(buttonHandler, webViewHolder);
    }

    @Override
    public void onClick(View view) {
        NavBarImpl.onMenuButtonClicked(buttonHandler, webViewHolder, view);
    }
}
