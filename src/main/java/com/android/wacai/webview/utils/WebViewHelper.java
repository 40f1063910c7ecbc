package com.android.wacai.webview.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.wacai.webview.PendingTaskManager;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewHost;
import com.android.wacai.webview.WebViewLifecycle;
import com.android.lanrovan.webview.app.WacWebViewActivity;
import com.android.wacai.webview.login.LoginProvider;
import com.android.lanrovan.webview.navigation.UrlUtils;
import com.android.lanrovan.webview.utils.ActivityResultCallback;
import com.android.lanrovan.webview.utils.SessionCookieManager;
import com.android.wacai.webview.model.ActivityResult;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.android.neutronbridge.BridgeCallback;
import com.lanrovan.android.neutronbridge.NeutronBridge;
import com.lanrovan.android.query.QueryCodec;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.link.LinkRouter;
import com.lanrovan.lib.link2.LinkOpener;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action2;
import rx_activity_result.Result;
import rx_activity_result.RxActivityResult;

public class WebViewHelper {

    /**
     * Starts login unconditionally, then queues a RESUME task. If login has happened by then, the
     * task reloads the current URL (or the original one when the current is empty) with need_login
     * stripped. Logged out with a page already loaded leaves everything unchanged.
     */
    public static void registerResumeHandler(final WebViewContext ctx) {
        WebViewHelper.login(ctx);
        ctx.getWebView().getPendingTasks().addTask(WebViewLifecycle.RESUME, new PendingTaskManager.Task() {
            @Override
            public void run() {
                if (SdkManager.getInstance().getExtractor().isLogin()) {
                    String mCurrentUrl = ctx.getWebView().getCurrentUrl();
                    if (TextUtils.isEmpty(mCurrentUrl)) {
                        mCurrentUrl = ctx.getWebView().getOriginalUrl();
                    }
                    mCurrentUrl = UrlUtils.stripQueryParam(mCurrentUrl, "need_login");
                    ctx.getWebView().loadUrl(mCurrentUrl, null);
                } else if (TextUtils.isEmpty(ctx.getWebView().getCurrentUrl())) {
                    // Still logged out with nothing loaded: the host closes instead of leaving
                    // a blank web view.
                    ctx.getHost().finish();
                }
            }
        });
    }

    /**
     * Loads at once when logged in; otherwise it starts login and defers the same task to RESUME,
     * where loadIfLoggedIn checks again because login may not have succeeded.
     */
    public static void runWhenLoggedIn(final WebViewContext ctx, final String url, final NeutronCallBack callBack) {
        final PendingTaskManager.Task task = new PendingTaskManager.Task() {
            @Override
            public void run() {
                loadIfLoggedIn(ctx, url, callBack);
            }
        };
        if (SdkManager.getInstance().getExtractor().isLogin()) {
            task.run();
        } else {
            WebViewHelper.login(ctx);
            ctx.getWebView().getPendingTasks().addTask(WebViewLifecycle.RESUME, task);
        }
    }

    /**
     * Still logged out with an empty page finishes the host; logged out with a page shown does
     * nothing.
     */
    static void loadIfLoggedIn(final WebViewContext ctx, final String url, NeutronCallBack callBack) {
        if (SdkManager.getInstance().getExtractor().isLogin()) {
            openUrl(ctx, url, callBack);
        } else if (TextUtils.isEmpty(ctx.getWebView().getCurrentUrl())) {
            ctx.getHost().finish();
        }
    }

    /**
     * Differs from runWhenLoggedIn in the deferred action: http URLs open in a new web view
     * activity, and a user still logged out at RESUME gets no action and no finish.
     */
    public static void runWhenLoggedInOnce(final WebViewContext ctx, final String url, final NeutronCallBack callback) {
        final PendingTaskManager.Task task = new PendingTaskManager.Task() {
            @Override
            public void run() {
                openIfLoggedIn(ctx, url, callback);
            }
        };
        if (SdkManager.getInstance().getExtractor().isLogin()) {
            task.run();
        } else {
            WebViewHelper.login(ctx);
            ctx.getWebView().getPendingTasks().addTask(WebViewLifecycle.RESUME, task);
        }
    }

    static void openIfLoggedIn(final WebViewContext ctx, final String url, NeutronCallBack callback) {
        if (SdkManager.getInstance().getExtractor().isLogin()) {
            openOrNavigate(ctx, url, callback);
        }
    }

    /**
     * http(s) loads in place, so callBack is used only on the routed branch.
     */
    public static void openUrl(WebViewContext ctx, String url, NeutronCallBack callBack) {
        if (isHttpUrl(url)) {
            ctx.getWebView().loadUrl(url, null);
        } else {
            openNeutronUrlWithCallback(ctx.getHost().getActivity(), url, callBack);
        }
    }

    /**
     * Unlike openUrl, http(s) starts a new web view activity instead of replacing the current
     * page.
     */
    public static void openOrNavigate(WebViewContext ctx, String url, NeutronCallBack callback) {
        if (isHttpUrl(url)) {
            startWebView(ctx.getHost(), url);
        } else {
            openNeutronUrlWithCallback(ctx.getHost().getActivity(), url, callback);
        }
    }

    /**
     * Supplies the host activity to NeutronBridge.invoke and passes everything else through.
     */
    public static void callNeutronBridge(WebViewContext ctx, String src, String params, BridgeCallback callback) {
        NeutronBridge.invoke(src, params, ctx.getHost().getActivity(), callback);
    }

    /**
     * Prefers a registered login checker. Without one, the returned Observable runs the logout
     * route only when subscribed and emits whether it succeeded.
     */
    public static Observable<Boolean> checkLogin(final WebViewContext ctx) {
        if (LoginProvider.getLoginChecker() != null) {
            return LoginProvider.getLoginChecker().check(ctx.getHost().getActivity());
        } else {
            return Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object o) {
                    doLogout(ctx, (Subscriber) o);
                }
            });
        }
    }

    /**
     * Emits one Boolean then completes for each outcome: false when no logout route is registered
     * or the route reports an error, true when it finishes.
     */
    static void doLogout(final WebViewContext ctx, final Subscriber subscriber) {
        if (!NeutronRouter.getInstance().hasTarget("nt://sdk-user/logout")) {
            Log.w("WebViewHelper", "failed to doLogout");
            subscriber.onNext(false);
            subscriber.onCompleted();
            return;
        }

        NeutronBundle bundle = BundleFactory.getInstance().createBundle("nt://sdk-user/logout");
        bundle.setActivity(ctx.getHost().getActivity());
        bundle.setCallBack(new NeutronCallBack() {
            @Override
            public void onDone(Object obj) {
                subscriber.onNext(true);
                subscriber.onCompleted();
            }

            @Override
            public void onError(Error error) {
                subscriber.onNext(false);
                subscriber.onCompleted();
            }
        });
        NeutronRouter.getInstance().dispatch2(bundle);
    }

    /**
     * With a registered login action, auth cookies are set when it emits, whatever the Boolean
     * says. Otherwise it tries the nt login route, setting cookies on success, and falls back to
     * the custom-scheme login link only when that route is not handled.
     */
    public static void login(final WebViewContext ctx) {
        if (LoginProvider.getLoginAction() != null) {
            LoginProvider.getLoginAction().login(ctx.getHost().getActivity()).subscribe(new ActivityResultCallback() {
                @Override
                public void onNext(Object result) {
                    handleLoginResult((Boolean) result);
                }

                public void handleLoginResult(Boolean o) {
                    SessionCookieManager.getInstance().setAuthCookies();
                }
            });
        } else {
            boolean intercept = openNeutronUrlWithCallback(ctx.getHost().getActivity(), "nt://sdk-user/login", new NeutronCallBack() {
                @Override
                public void onDone(Object o) {
                    SessionCookieManager.getInstance().setAuthCookies();
                }

                @Override
                public void onError(Error error) {

                }
            });
            // False when the nt route has no target or its dispatch returns false.
            if (!intercept) {
                openNeutronUrl(ctx.getHost().getActivity(), "lanrovan://login");
            }
        }
    }

    /**
     * 跳转到 Neutron url。如果跳转失败，返回 false ，否则返回 true。
     */
    public static boolean openNeutronUrl(Activity ctx, String url) {
        // Empty callbacks mean only the dispatch result reaches the caller.
        return openNeutronUrlWithCallback(ctx, url, new NeutronCallBack() {
            @Override
            public void onDone(Object arg) {

            }

            @Override
            public void onError(Error e) {

            }
        });
    }

    public static boolean openNeutronUrlWithCallback(Activity ctx, String url, NeutronCallBack callback) {
        boolean handled = false;
        if (isNeutronUrl(url)) {
            if (NeutronRouter.getInstance().hasTarget(url)) {
                NeutronBundle baseBundle = BundleFactory.getInstance().createBundle(url);
                Uri uri = baseBundle.getUri();
                JSONObject qsJsonObject = QueryCodec.parse(uri.getQuery());
                baseBundle.setJson(qsJsonObject.toString());
                baseBundle.setActivity(ctx);
                baseBundle.setCallBack(callback);

                handled = NeutronRouter.getInstance().dispatch(baseBundle);
            }
        } else {
            if(LinkOpener.open(ctx,url,null) >=0){
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Calls {@code action} with the result code and the result extras.
     */
    public static void startNeutronForResult(final Activity ctx, String url, final Action2<Integer, Bundle> action) {
        // Missing result data or missing extras passes null extras together with the returned
        // result code.
        if (isHttpUrl(url)) {
            RxActivityResult.on(ctx).startIntent(createWebViewIntent(ctx, url)).subscribe(new ActivityResultCallback() {
                @Override
                public void onNext(Object result) {
                    handleResult((Result) result);
                }

                public void handleResult(Result<?> result) {
                    if (result.data() == null || result.data().getExtras() == null) {
                        action.call(result.resultCode(), null);
                    } else {
                        action.call(result.resultCode(), result.data().getExtras());
                    }
                }
            });
        } else if (isNeutronUrl(url)) {
            NeutronBundle bundle = BundleFactory.getInstance().createBundle(url);
            bundle.setActivity(ctx);
            bundle.setCallBack(new NeutronCallBack() {
                @Override
                public void onDone(Object result) {
                    // Routes hand back an Intent (the h5 type) or a Bundle; both count as RESULT_OK.
                    if (result instanceof Intent) {
                        handleResult(toResult(((Intent) result)));
                    } else if (result instanceof Bundle) {
                        handleResult(toResult(new Intent().putExtras((Bundle) result)));
                    } else {
                        // Any other result is cast to ActivityResult; a null one becomes
                        // RESULT_CANCELED with null extras.
                        handleResult((ActivityResult) result);
                    }
                }

                ActivityResult toResult(Intent data) {
                    ActivityResult activityResult = new ActivityResult();
                    activityResult.resultCode = Activity.RESULT_OK;
                    activityResult.data = data;
                    return activityResult;
                }

                public void handleResult(ActivityResult o) {
                    // A null action makes the result a no-op.
                    if (action != null) {
                        if (o != null) {
                            action.call(o.resultCode, o.data.getExtras());
                        } else {
                            action.call(Activity.RESULT_CANCELED, null);
                        }
                    }
                }

                @Override
                public void onError(Error error) {
                    // Errors are reported as cancelled with no extras, then logged.
                    action.call(Activity.RESULT_CANCELED, null);
                    Log.e("WebViewHelper", "startNeutronForResult failed:", error);
                }
            });
            NeutronRouter.getInstance().dispatch2(bundle);
        }
    }

    /**
     * The target URL is carried in the from_url extra.
     */
    public static Intent createWebViewIntent(Context ctx, String url) {
        Intent intent = new Intent(ctx, WacWebViewActivity.class);
        intent.putExtra("from_url", url);
        return intent;
    }

    /**
     * Exact, case-sensitive comparison: a scheme of HTTPS, a scheme of ftp and a URL with no
     * scheme all return false.
     */
    public static boolean isHttpUrl(String url) {
        Uri uri = Uri.parse(url);
        String schema = uri.getScheme();
        return "http".equals(schema) || "https".equals(schema);
    }

    /**
     * Null or empty input returns false before parsing; otherwise only the exact scheme nt
     * qualifies.
     */
    public static boolean isNeutronUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        return "nt".equals(uri.getScheme());
    }

    public static boolean isRoutable(String url) {
        if (isNeutronUrl(url)) {
            return NeutronRouter.getInstance().hasTarget(url);
        } else {
            return LinkRouter.canOpen(url);
        }
    }

    /**
     * The intent is built from the host's activity but started through the host.
     */
    public static void startWebView(WebViewHost host, String url) {
        Intent intent = WebViewHelper.createWebViewIntent(host.getActivity(), url);
        host.startActivity(intent);
    }
}
