/*
 * Static bodies for the legacy "compat" actions, called by single-instance JsApiHandler wrappers
 * that registerCompatActions enters into JsHandlerRegistry. They read their arguments from the
 * params object built by ActionDispatcher. Several act on the host through WebViewContext:
 * finishing it with a result Intent, queuing a task on it, or setting its nav bar title.
 */
package com.android.wacai.webview.jsbridge.handlers;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.wacai.webview.WebViewContext;
import com.android.lanrovan.webview.jsbridge2.JsCallback;
import com.jalvotra.point.Point;
import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.common.sdk.TokenErrorHandler;
import com.lanrovan.lib.common.sdk.SdkManager;

import org.json.JSONObject;

public class CompatActions {
    static void tokenFailed(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        int code = -1;
        try {
            // A missing or non-numeric "code" leaves -1: "401" gives 401, while "abc" gives -1.
            code = Integer.parseInt(args.optString("code"));
        } catch (NumberFormatException e) {
        }
        String msg = args.optString("error");
        TokenErrorHandler updater = SdkManager.getInstance().getUpdater();
        if (updater instanceof TokenErrorHandler) {
            // Here the outcome reaches the page through ResultCallbackAction; the else branch
            // instead answers "{}" at once.
            updater.handleTokenError(code, msg, ResultCallbackAction.create(ctx, jsResponseCallback));
        } else {
            Logger.debug("tokenFailed", "SDK Manager should init by HostInfoUpdater2");
            updater.handleTokenErrorCode(code, msg);
            jsResponseCallback.respond("{}");
        }
    }

    static void respondWithCode(WebViewContext ctx, JsCallback jsResponseCallback, int code, String msg) {
        if (!ctx.getHost().isFinishing()) {
            // Sends only the code, e.g. 0 gives {"code":0}; nothing is sent once the host is
            // finishing.
            jsResponseCallback.respond("{\"code\":" + code + "}");
        }
    }

    static void closeWebViewWithMessage(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        String msg = args.optString("message");
        // The event is logged only for a non-empty message, but the Intent below carries the
        // message even when it is "".
        if (!TextUtils.isEmpty(msg)) {
            Point.logEvent("compatCloseWebViewWithMessage");
        }
        if (!ctx.getHost().isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("data_js_call", msg);
            ctx.getHost().setResult(Activity.RESULT_OK, intent);
            ctx.getHost().finish();
        }
    }

    static void transformBackToCloseWithMessage(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        String msg = args.optString("message");
        if (!TextUtils.isEmpty(msg)) {
            Point.logEvent("compatTransformBackToCloseWithMessage");
        }
        if (!ctx.getHost().isFinishing()) {
            // Defers the close by queuing a task on the host rather than finishing now.
            ctx.getHost().addTask(BoundActionWithName.create(msg, ctx));
        }
    }

    /**
     * Same result-and-finish steps as closeWebViewWithMessage, but without the isFinishing check.
     */
    static void finishWithMessage(String msg, WebViewContext ctx) {
        Intent intent = new Intent();
        intent.putExtra("data_js_call", msg);
        ctx.getHost().setResult(Activity.RESULT_OK, intent);
        ctx.getHost().finish();
    }

    static void setNavTitle(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        String title = args.optString("title");
        ctx.getHost().getNavBar().setTitle(title);
    }

    /**
     * Must run before pages call these names, because ActionDispatcher looks handlers up only in
     * JsHandlerRegistry.
     */
    public static void registerCompatActions() {
        JsHandlerRegistry.register("compatTokenFailed", CompatTokenFailedAction.getInstance());
        JsHandlerRegistry.register("compatCloseWebViewWithMessage", CompatCloseWebViewAction.getInstance());
        JsHandlerRegistry.register("compatTransformBackToCloseWithMessage", LegacyCloseHandler.getInstance());
        JsHandlerRegistry.register("compatSetNavTitle", LegacyOpenHandler.getInstance());
    }
}
