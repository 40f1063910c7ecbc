/*
 * Runs as a OnceMiddleware step: compat bridge actions are registered before the default set, the
 * white-list download is started, and control then passes on.
 */
package com.android.wacai.webview.middleware;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.jsbridge.handlers.CompatActions;
import com.android.wacai.webview.jsbridge.handlers.DefaultActions;
import com.android.wacai.webview.middleware2.Next;
import com.android.wacai.webview.middleware2.OnceMiddleware;
import com.android.wacai.webview.middleware2.Stop;
import com.android.lanrovan.webview.utils.HostWhiteListManager;

/**
 * Registers the bridge actions and refreshes the host white list.
 */
public class SessionResetPlugin extends OnceMiddleware {

    @Override
    protected void doHandle(WebViewContext ctx, Stop stop, Next next) {
        CompatActions.registerCompatActions();
        DefaultActions.registerAll();
        // The chain proceeds as soon as download() returns, without waiting on any result it
        // produces.
        HostWhiteListManager.getInstance().download();
        next.proceed();
    }
}
