/*
 * Turns WebView and host lifecycle events into passes over the middleware chain held by the
 * MiddlewareManager singleton. Each public entry point hands the manager a callback, and its
 * matching run helper lets one middleware type (StepMiddleware, ErrorMiddleware,
 * DelegateMiddleware, UrlInterceptMiddleware, ResourceMiddleware, ActionMiddleware, StopMiddleware
 * or WebViewAdapter) act. In createChain/execute callbacks, other middleware are passed over with
 * next.proceed(); in runSync callbacks, which get no Next, they yield false or null. Several
 * events are dropped once ctx.getHost().isFinishing() is true. Progress callbacks receive the
 * shared NoOpNext in place of a real Next.
 */
package com.android.lanrovan.webview;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.ValueCallback;

import com.android.lanrovan.webview.error.WebErrorInfo;
import com.android.wacai.webview.LifecycleListener;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewListener;
import com.android.wacai.webview.middleware2.ActionMiddleware;
import com.android.wacai.webview.middleware2.DelegateMiddleware;
import com.android.wacai.webview.middleware2.ErrorMiddleware;
import com.android.wacai.webview.middleware2.Middleware;
import com.android.wacai.webview.middleware2.MiddlewareManager;
import com.android.wacai.webview.middleware2.Next;
import com.android.wacai.webview.middleware2.ResourceMiddleware;
import com.android.wacai.webview.middleware2.Stop;
import com.android.wacai.webview.middleware2.StepMiddleware;
import com.android.wacai.webview.middleware2.StopMiddleware;
import com.android.wacai.webview.middleware2.UrlInterceptMiddleware;
import com.android.wacai.webview.middleware2.WebViewAdapter;
import com.lanrovan.lib.common.log.Logger;

import rx.Observable;

public class LifeCycleDispatcher {

    /**
     * Builds a chain in which StepMiddleware instances act and every other middleware is passed
     * over. The raw Observable comes straight from MiddlewareManager.createChain, so its element
     * type is whatever the manager emits.
     */
    public static Observable createChain(WebViewContext ctx) {
        return MiddlewareManager.getInstance()
                .createChain(ctx, (lifeCycleMiddleware, chainCtx, stop, next) ->
                        createChainStep(lifeCycleMiddleware, chainCtx, stop, next));
    }

    /**
     * Returns null in both branches. The chain moves on only through next.proceed() here or
     * through whatever the StepMiddleware does with stop and next.
     */
    static Object createChainStep(Middleware middleware,
                                  WebViewContext ctx,
                                  Stop stop,
                                  Next next) {
        if (middleware instanceof StepMiddleware) {
            ((StepMiddleware) middleware).handle(ctx, stop, next);
        } else {
            // A non-step middleware still calls next.proceed(), so the middleware after it also
            // gets its turn at this step.
            next.proceed();
        }
        return null;
    }

    /**
     * Unlike most entry points, this returns the chain to the caller and does no isFinishing
     * check. The log line is built only when Logger.enabled, so the string concatenation costs
     * nothing otherwise.
     */
    public static Observable onWebViewCreate(WebViewContext ctx) {
        if (Logger.enabled) {
            Logger.debug("LifeCycleDispatcher", "onWebViewCreate:" + ctx);
        }
        return MiddlewareManager.getInstance()
                .createChain(ctx, (middleware, chainCtx, stop, next) ->
                        runOnWebViewCreate(ctx, middleware, chainCtx, stop, next));
    }

    /**
     * ErrorMiddleware gets the ctx given to onWebViewCreate, not chainCtx.
     */
    private static Object runOnWebViewCreate(WebViewContext ctx,
                                             Middleware middleware,
                                             WebViewContext chainCtx,
                                             Stop stop,
                                             Next next) {
        // Only ErrorMiddleware acts on creation; every other middleware is forwarded with
        // next.proceed() so the chain keeps moving.
        if (middleware instanceof ErrorMiddleware) {
            if (Logger.enabled) {
                Logger.debug("LifeCycleDispatcher", String.format("run onWebViewCreate in %s",
                        middleware.getClass().getName()));
            }
            ((ErrorMiddleware) middleware).handleError(ctx, stop, next);
        } else {
            next.proceed();
        }
        return null;
    }

    public static void onActive(WebViewContext ctx) {
        if (Logger.enabled) {
            Logger.debug("LifeCycleDispatcher", "onActive");
        }
        // When the host is finishing, nothing is dispatched at all. The method returns void, so
        // the caller cannot tell whether middleware ran.
        if (!ctx.getHost().isFinishing()) {
            MiddlewareManager.getInstance()
                    .execute(ctx, (middleware, chainCtx, stop, next) ->
                            runOnActive(ctx, middleware, chainCtx, stop, next));
        }
    }

    /**
     * DelegateMiddleware gets the ctx given to onActive, not chainCtx.
     */
    private static Object runOnActive(WebViewContext ctx,
                                      Middleware middleware,
                                      WebViewContext chainCtx,
                                      Stop stop,
                                      Next next) {
        if (middleware instanceof DelegateMiddleware) {
            if (Logger.enabled) {
                Logger.debug("LifeCycleDispatcher", String.format("run onActive in %s ",
                        middleware.getClass().getName()));
            }
            ((DelegateMiddleware) middleware).handle(ctx, stop, next);
        } else {
            next.proceed();
        }
        return null;
    }

    /**
     * Before any middleware is consulted, a finishing host makes this return true. Otherwise the
     * answer is whatever runSync yields from the per-middleware Booleans produced by runOnUrlLoad.
     */
    public static boolean onUrlLoad(WebViewContext ctx, final String url) {
        if (Logger.enabled) {
            Logger.debug("LifeCycleDispatcher", "onUrlLoad:" + url);
        }
        if (ctx.getHost().isFinishing()) {
            return true;
        }
        return MiddlewareManager.getInstance()
                .runSync((middleware, stop) -> runOnUrlLoad(ctx, url, middleware, stop));
    }

    private static Boolean runOnUrlLoad(WebViewContext ctx,
                                        String url,
                                        Middleware middleware,
                                        Stop stop) {
        // Middleware that is not a UrlInterceptMiddleware contributes false. Only an intercepting
        // middleware's handle() can report a different value.
        boolean result = false;
        if (middleware instanceof UrlInterceptMiddleware) {
            result = ((UrlInterceptMiddleware) middleware).handle(ctx, url, stop);
            if (Logger.enabled) {
                Logger.debug("LifeCycleDispatcher",
                        String.format("run onUrlLoad in %s with value %s",
                                middleware.getClass().getName(),
                                result));
            }
        }
        return result;
    }

    /**
     * The error may be null. It is dereferenced only for logging, behind the null check, and is
     * otherwise passed as-is to ResourceMiddleware.handle.
     */
    public static void onPageFinished(WebViewContext ctx, String url, WebErrorInfo error) {
        if (Logger.enabled) {
            Logger.debug("LifeCycleDispatcher", "onPageFinished:" + url);
            if (error != null) {
                Logger.debug("LifeCycleDispatcher", "WebError:" + error.getDescription());
            }
        }
        if (!ctx.getHost().isFinishing()) {
            MiddlewareManager.getInstance()
                    .execute(ctx, (middleware, chainCtx, stop, next) ->
                            runOnPageFinished(error, middleware, chainCtx, stop, next));
        }
    }

    /**
     * The ctx parameter here is the chainCtx supplied by execute, not the ctx given to
     * onPageFinished; only the error is captured from the outer call.
     */
    private static Object runOnPageFinished(WebErrorInfo error,
                                            Middleware middleware,
                                            WebViewContext ctx,
                                            Stop stop,
                                            Next next) {
        // Only ResourceMiddleware sees page-finished events. Its handle() also receives the
        // possibly-null error, so it must cope with a successful load.
        if (middleware instanceof ResourceMiddleware) {
            if (Logger.enabled) {
                Logger.debug("LifeCycleDispatcher", String.format("run onPageFinished in %s ",
                        middleware.getClass().getName()));
            }
            ((ResourceMiddleware) middleware).handle(ctx, error, stop, next);
        } else {
            next.proceed();
        }
        return null;
    }

    public static void onDeActive(WebViewContext ctx) {
        if (Logger.enabled) {
            Logger.debug("LifeCycleDispatcher", "onDeActive");
        }
        // Deactivation is skipped for a finishing host, matching onActive, so a finishing host
        // gets neither event.
        if (!ctx.getHost().isFinishing()) {
            MiddlewareManager.getInstance()
                    .execute(ctx, (middleware, chainCtx, stop, next) ->
                            runOnDeActive(middleware, chainCtx, stop, next));
        }
    }

    /**
     * Only ActionMiddleware acts here. It gets chainCtx.
     */
    static Object runOnDeActive(Middleware middleware,
                                WebViewContext chainCtx,
                                Stop stop,
                                Next next) {
        if (middleware instanceof ActionMiddleware) {
            if (Logger.enabled) {
                Logger.debug("LifeCycleDispatcher", String.format("run onDeActive in %s ",
                        middleware.getClass().getName()));
            }
            ((ActionMiddleware) middleware).handle(chainCtx, stop, next);
        } else {
            next.proceed();
        }
        return null;
    }

    /**
     * No isFinishing guard here, so destroy handlers run even while the host is finishing. The
     * call also uses runSync, which supplies no Next.
     */
    public static void onWebViewDestroyed(WebViewContext ctx) {
        if (Logger.enabled) {
            Logger.debug("LifeCycleDispatcher", "onWebViewDestroyed:" + ctx);
        }
        MiddlewareManager.getInstance()
                .runSync((middleware, stop)
                        -> runOnWebViewDestroy(ctx, middleware, stop));
    }

    static Object runOnWebViewDestroy(WebViewContext ctx,
                                      Middleware middleware,
                                      Stop stop) {
        // StopMiddleware.handle gets only ctx and stop. Other middleware types are ignored and
        // yield null, since there is no Next to forward through.
        if (middleware instanceof StopMiddleware) {
            if (Logger.enabled) {
                Logger.debug("LifeCycleDispatcher", String.format("run onWebViewDestroy in %s",
                        middleware.getClass().getName()));
            }
            ((StopMiddleware) middleware).handle(ctx, stop);
        }
        return null;
    }

    /**
     * No logging or extra state here: the new url is captured and delivered to each WebViewAdapter
     * through onUrlChange together with the chain's ctx.
     */
    public static void onPageStarted(WebViewContext ctx, String url) {
        if (!ctx.getHost().isFinishing()) {
            MiddlewareManager.getInstance()
                    .execute(ctx, (middleware, chainCtx, stop, next) ->
                            runOnPageStarted(url, middleware, chainCtx, stop, next));
        }
    }

    private static Object runOnPageStarted(String newUrl,
                                           Middleware webViewLifeCycle,
                                           WebViewContext chainCtx,
                                           Stop stop,
                                           Next next) {
        // Every non-adapter middleware calls next.proceed() so later adapters still receive the
        // url change.
        if (webViewLifeCycle instanceof WebViewAdapter) {
            WebViewAdapter middleware = (WebViewAdapter) webViewLifeCycle;
            middleware.onUrlChange(chainCtx, newUrl, stop, next);
        } else {
            next.proceed();
        }
        return null;
    }

    /**
     * Progress updates use runSync and are dropped once the host is finishing. The int is
     * forwarded unchanged, with no range check.
     */
    public static void onProgressChanged(WebViewContext ctx, int newProgress) {
        if (!ctx.getHost().isFinishing()) {
            MiddlewareManager.getInstance()
                    .runSync((middleware, stop)
                            -> runOnProgressChanged(ctx, newProgress, middleware, stop));
        }
    }

    private static Object runOnProgressChanged(WebViewContext ctx,
                                               int newProgress,
                                               Middleware webViewLifeCycle,
                                               Stop stop) {
        if (webViewLifeCycle instanceof WebViewAdapter) {
            WebViewAdapter middleware = (WebViewAdapter) webViewLifeCycle;
            // runSync provides no Next, so the shared NoOpNext is passed instead. If the adapter
            // calls proceed() on it, that call reaches only the empty noOp() and moves nothing
            // along.
            middleware.onProgress(ctx, newProgress, stop, NoOpNext.getInstance());
        }
        return null;
    }

    /**
     * Empty body; it is the only thing NoOpNext.proceed() calls.
     */
    static void noOp() {

    }

    /**
     * No isFinishing guard. The listener is handed to the adapter as the JS dialog result, and the
     * boolean returned is runSync's combination of the Booleans produced by runOnJsAlert.
     */
    public static boolean onJsAlert(WebViewContext ctx, String url, String message,
                                    WebViewListener result) {
        return MiddlewareManager.getInstance()
                .runSync((lifeCycleMiddleware, stop)
                        -> runOnJsAlert(ctx, url, message, result, lifeCycleMiddleware, stop));
    }

    static Boolean runOnJsAlert(
            WebViewContext ctx, String url, String message, WebViewListener result,
            Middleware webViewLifeCycle, Stop stop) {
        // Middleware that is not a WebViewAdapter yields false for this step.
        if (webViewLifeCycle instanceof WebViewAdapter) {
            WebViewAdapter middleware = (WebViewAdapter) webViewLifeCycle;
            return middleware.onJsAlert(ctx, url, message, result, stop);
        }
        return false;
    }

    /**
     * Same shape as onJsAlert: no host check, and the listener is passed through to onJsConfirm.
     */
    public static boolean onJsConfirm(WebViewContext ctx, String url, String message,
                                      WebViewListener result) {
        return MiddlewareManager.getInstance()
                .runSync((lifeCycleMiddleware, stop)
                        -> runOnJsConfirm(ctx, url, message, result, lifeCycleMiddleware, stop));
    }

    static Boolean runOnJsConfirm(
            WebViewContext ctx, String url, String message, WebViewListener result,
            Middleware webViewLifeCycle, Stop stop) {
        // Middleware that is not a WebViewAdapter yields false.
        if (webViewLifeCycle instanceof WebViewAdapter) {
            WebViewAdapter middleware = (WebViewAdapter) webViewLifeCycle;
            return middleware.onJsConfirm(ctx, url, message, result, stop);
        }
        return false;
    }

    /**
     * Same as onJsConfirm, with defaultValue passed unchanged to onJsPrompt for the prompt's
     * initial text.
     */
    public static boolean onJsPrompt(WebViewContext ctx, String url,
                                     String message, String defaultValue,
                                     WebViewListener result) {
        return MiddlewareManager.getInstance()
                .runSync((lifeCycleMiddleware, stop)
                        -> runOnJsPrompt(ctx, url, message, defaultValue, result, lifeCycleMiddleware, stop));
    }

    static Boolean runOnJsPrompt(
            WebViewContext ctx, String url, String message, String defaultValue,
            WebViewListener result, Middleware webViewLifeCycle, Stop stop) {
        if (webViewLifeCycle instanceof WebViewAdapter) {
            WebViewAdapter middleware = (WebViewAdapter) webViewLifeCycle;
            return middleware.onJsPrompt(ctx, url, message, defaultValue, result, stop);
        }
        return false;
    }

    /**
     * Title changes are dispatched even while the host is finishing, because there is no
     * isFinishing check here.
     */
    public static void onReceivedTitle(WebViewContext ctx, String title) {
        MiddlewareManager.getInstance()
                .execute(ctx, ((lifeCycleMiddleware, chainCtx, stop, next) ->
                        runOnReceivedTitle(title, lifeCycleMiddleware, chainCtx, stop, next)));
    }

    private static Object runOnReceivedTitle(String title,
                                             Middleware webViewLifeCycle,
                                             WebViewContext chainCtx,
                                             Stop stop,
                                             Next next) {
        if (webViewLifeCycle instanceof WebViewAdapter) {
            WebViewAdapter middleware = (WebViewAdapter) webViewLifeCycle;
            // The adapter gets chainCtx, while onActivityResult and onShowFileChooser hand their
            // adapters the outer ctx.
            middleware.onTitleChange(chainCtx, title, stop, next);
        } else {
            next.proceed();
        }
        return null;
    }

    /**
     * No host check here. All three result values, including a possibly-null Intent, are captured
     * unchanged for each WebViewAdapter.
     */
    public static void onActivityResult(final WebViewContext ctx, final int requestCode, final int resultCode, final Intent data) {
        MiddlewareManager.getInstance()
                .execute(ctx, ((lifeCycleMiddleware, chainCtx, stop, next) ->
                        runOnActivityResult(ctx, requestCode, resultCode, data, lifeCycleMiddleware, chainCtx, stop, next)));
    }

    /**
     * The adapter receives the outer ctx passed to onActivityResult, not chainCtx.
     */
    static Object runOnActivityResult(WebViewContext ctx, int requestCode, int resultCode, Intent data, Middleware webViewLifeCycle, WebViewContext chainCtx, Stop stop, Next next) {
        if (webViewLifeCycle instanceof WebViewAdapter) {
            WebViewAdapter middleware = (WebViewAdapter) webViewLifeCycle;
            middleware.onActivityResult(ctx, requestCode, resultCode, data, stop, next);
        } else {
            // Non-adapters proceed, so every adapter further along still sees the activity result.
            next.proceed();
        }
        return null;
    }

    /**
     * The result of runSync is discarded, so each adapter's onSslError boolean affects only the
     * chain itself and never reaches the caller.
     */
    public static void onReceivedSslError(WebViewContext ctx, LifecycleListener handler,
                                          SslError error) {
        MiddlewareManager.getInstance().runSync((lifeCycleMiddleware, stop)
                -> runOnReceivedSslError(ctx, handler, error, lifeCycleMiddleware, stop));

    }

    private static Boolean runOnReceivedSslError(
            WebViewContext ctx, LifecycleListener handler, SslError error,
            Middleware webViewLifeCycle, Stop stop) {
        if (webViewLifeCycle instanceof WebViewAdapter) {
            WebViewAdapter middleware = (WebViewAdapter) webViewLifeCycle;
            return middleware.onSslError(ctx, handler, error, stop);
        }
        // Middleware that is not a WebViewAdapter yields false.
        return false;
    }

    /**
     * The callback is typed ValueCallback<Uri> here but goes to the helper as a raw ValueCallback,
     * so the adapter sees no element type.
     */
    public static void onShowFileChooser(WebViewContext ctx, final ValueCallback<Uri> uploadFile) {
        MiddlewareManager.getInstance().execute(ctx, ((lifeCycleMiddleware, chainCtx, stop, next) ->
                runOnShowFileChooser(ctx, uploadFile, lifeCycleMiddleware, chainCtx, stop, next)));
    }

    /**
     * The adapter receives the outer ctx passed to onShowFileChooser, not chainCtx.
     */
    static Object runOnShowFileChooser(WebViewContext ctx, ValueCallback uploadFile, Middleware webViewLifeCycle, WebViewContext chainCtx, Stop stop, Next next) {
        if (webViewLifeCycle instanceof WebViewAdapter) {
            WebViewAdapter middleware = (WebViewAdapter) webViewLifeCycle;
            middleware.onFileChooser(ctx, uploadFile, stop, next);
        } else {
            // Non-adapters forward with next.proceed() so the file-chooser request keeps moving
            // down the chain.
            next.proceed();
        }
        return null;
    }
}
