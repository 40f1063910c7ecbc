/*
 * Sets up and keeps the JavaScript bridge in the page. handleError evaluates the bridge scripts,
 * the progress and resource hooks re-inject the bridge during and after loads, and onJsPrompt
 * serves bridge calls sent as JSON prompt messages. onJsPrompt uses the bridgePipe created in
 * handleError, so handleError must run first.
 */
package com.android.wacai.webview.middleware;

import com.android.wacai.webview.R;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewListener;
import com.android.lanrovan.webview.error.WebErrorInfo;
import com.android.wacai.webview.jsbridge.JsBridge;
import com.android.wacai.webview.jsbridge.JsBridgePipe;
import com.android.wacai.webview.jsbridge.handlers.JsHandlerRegistry;
import com.android.wacai.webview.middleware2.ErrorMiddleware;
import com.android.wacai.webview.middleware2.Next;
import com.android.wacai.webview.middleware2.ResourceMiddleware;
import com.android.wacai.webview.middleware2.Stop;
import com.android.wacai.webview.middleware2.WebViewAdapter;
import com.android.lanrovan.webview.utils.ActivityResultCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeInjectPlugin extends WebViewAdapter implements ErrorMiddleware, ResourceMiddleware {

    /**
     * Set once the bridge is injected for the current load; cleared whenever progress is 25 or
     * below.
     */
    private boolean injected;
    /**
     * Records that the last resource event was an error, so the next clean one skips injection.
     */
    private boolean hadError;
    private JsBridge bridgePipe;

    @Override
    public void handleError(WebViewContext ctx, Stop stop, Next next) {
        bridgePipe = new JsBridge("web", JsBridgePipe.class);
        // Scripts run in this order: the pipe for the name web, then window.web.actionList from
        // the registry JSON, then the bundled bridge code.
        ctx.getScripts().evaluate(bridgePipe.getPipe());
        InputStream is = ctx.getWebView().getContext().getResources().openRawResource(R.raw.bridge);
        ctx.getScripts().evaluate("javascript:window.web.actionList=" + JsHandlerRegistry.getActionsJson());
        ctx.getScripts().evaluate("javascript:" + readStream(is));
        next.proceed();
    }

    @Override
    public void handle(final WebViewContext ctx, WebErrorInfo error, Stop stop, final Next next) {
        if (error != null) {
            hadError = true;
            next.proceed();
        } else {
            if (hadError) {
                hadError = false;
                next.proceed();
            } else {
                // For a clean load that follows no error, the page is checked for the bridge. The
                // bridge is injected when the check reports it absent or the check itself fails,
                // and the chain continues in either case.
                ctx.getScripts().checkInjected(ctx).subscribe(new ActivityResultCallback() {
                    @Override
                    public void onNext(Object o) {
                        onChecked((Boolean) o);
                    }

                    public void onChecked(Boolean o) {
                        if (!o) {
                            ctx.getScripts().inject(ctx);
                        }
                        next.proceed();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ctx.getScripts().inject(ctx);
                        next.proceed();
                    }
                });
            }
        }
    }

    @Override
    public void onProgress(WebViewContext ctx, int progress, Stop stop, Next next) {
        // Example: progress 10, 40, 80 injects once, at 40; a new load reporting 10 re-arms the
        // flag.
        if (progress <= 25) {
            injected = false;
        } else if (!injected) {
            ctx.getScripts().inject(ctx);
            injected = true;
        }
        next.proceed();
    }

    @Override
    public boolean onJsPrompt(WebViewContext ctx, String url, String message, String defaultValue, WebViewListener result, Stop stop) {
        try {
            // Only a JSON message with a string method field counts as a bridge call; anything
            // else throws JSONException and the method returns false.
            JSONObject json = new JSONObject(message);
            json.getString("method");
            result.onPageFinished(bridgePipe.handle(ctx.getWebView(), message));
            stop.run();
            return true;
        } catch (JSONException e) {
        }
        return false;
    }

    private String readStream(InputStream is) {
        java.util.Scanner s = null;
        String temp = "";
        try {
            // The \A delimiter makes the whole stream a single token; with no content the initial
            // value is returned.
            s = new java.util.Scanner(is, "UTF-8").useDelimiter("\\A");
            if (s.hasNext()) {
                temp = s.next();
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return temp;
    }
}
