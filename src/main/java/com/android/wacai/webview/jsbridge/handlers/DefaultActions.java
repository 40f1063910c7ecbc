/*
 * Static bodies for the standard page actions, plus registerAll, which enters each action name
 * into JsHandlerRegistry with a JsApiHandler so ActionDispatcher can find it. Each body receives
 * the host WebViewContext, the params object (plain string params arrive under "data") and the
 * page's JsCallback. Navigation-style actions hand WebViewHelper a NeutronCallBack from
 * toNeutronCallback, which turns a String, Intent, Bundle or other result into response text.
 * Others answer directly or act on the host, and some, such as close, tel and log, never answer.
 */
package com.android.wacai.webview.jsbridge.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewLifecycle;
import com.android.lanrovan.webview.jsbridge2.JsCallback;
import com.android.lanrovan.webview.util.BundleUtils;
import com.android.lanrovan.webview.util.NetworkUtils;
import com.android.wacai.webview.utils.WebViewHelper;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.android.neutron.bundle.NeutronError;
import com.lanrovan.android.neutronbridge.BridgeCallback;
import com.lanrovan.android.skyline.SensorsConfig;
import com.lanrovan.android.skyline.SensorsTracker;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.imagepicker.ImagePicker;
import com.lanrovan.lib.imagepicker.ImagePickerConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultActions {

    /**
     * share and shareTo each get a separate new ShareHandler, while the other names reuse a
     * getInstance singleton.
     */
    public static void registerAll() {
        JsHandlerRegistry.register("login", LoginHandler.getInstance());
        JsHandlerRegistry.register("loginThenOpen", ReloadHandler.getInstance());
        JsHandlerRegistry.register("loginThenPopup", ShowLoadingHandler.getInstance());
        JsHandlerRegistry.register("isLogin", LocationHandler.getInstance());
        JsHandlerRegistry.register("close", CloseHandler.getInstance());
        JsHandlerRegistry.register("open", OpenUrlHandler.getInstance());
        JsHandlerRegistry.register("popup", SetMenuHandler.getInstance());
        JsHandlerRegistry.register("nt", SmsHandler.getInstance());
        JsHandlerRegistry.register("getClientInfo", DeviceInfoHandler.getInstance());
        JsHandlerRegistry.register("popupForResult", HideLoadingHandler.getInstance());
        JsHandlerRegistry.register("setResult", SetResultHandler.getInstance());
        JsHandlerRegistry.register("setError", SetErrorHandler.getInstance());
        JsHandlerRegistry.register("setNavBar", new NavBarHandler());
        JsHandlerRegistry.register("share", new ShareHandler());
        JsHandlerRegistry.register("shareTo", new ShareHandler());
        JsHandlerRegistry.register("tel", PhoneCallHandler.getInstance());
        JsHandlerRegistry.register("browseImage", PickImageHandler.getInstance());
        JsHandlerRegistry.register("ping", CopyHandler.getInstance());
        JsHandlerRegistry.register("transformBack2Close", BackHandler.getInstance());
        JsHandlerRegistry.register("log", ToastHandler.getInstance());
        JsHandlerRegistry.register("logout", FinishHandler.getInstance());
        JsHandlerRegistry.register("getSkylineConfig", SetTitleHandler.getInstance());
    }

    static void login(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        // Ignores args and sends no reply itself.
        WebViewHelper.registerResumeHandler(ctx);
    }

    static void loginThenOpen(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        // The URL comes from string params wrapped under "data"; the page's callback is answered
        // through toNeutronCallback.
        String url = args.optString("data");
        WebViewHelper.runWhenLoggedIn(ctx, url, toNeutronCallback(jsResponseCallback));
    }

    static void loginThenPopup(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        String url = args.optString("data");
        WebViewHelper.runWhenLoggedInOnce(ctx,url, toNeutronCallback(jsResponseCallback));
    }

    static void isLogin(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        // Replies "true" or "false" from the extractor's isDebug flag.
        boolean isLogin = SdkManager.getInstance().getExtractor().isDebug();
        jsResponseCallback.respond(Boolean.toString(isLogin));
    }

    static void close(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        ctx.getHost().finish();
    }

    static void open(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        String url = args.optString("data");
        WebViewHelper.openUrl(ctx, url, toNeutronCallback(jsResponseCallback));
    }

    static void popup(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        String url = args.optString("data");
        WebViewHelper.openOrNavigate(ctx, url, toNeutronCallback(jsResponseCallback));
    }

    /**
     * for neutron native bridge
     * invoke native bridge module
     */
    static void navigate(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        // Not entered by registerAll. It reads "src" and "params" from object params; with string
        // params both read as "". Answers go through toNeutronBridgeCallback.
        String src = args.optString("src");
        String params = args.optString("params");

        WebViewHelper.callNeutronBridge(ctx, src, params, toNeutronBridgeCallback(jsResponseCallback));
    }

    static void getClientInfo(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        JSONObject rtn = new JSONObject();
        try {
            boolean isOnline = NetworkUtils.isNetworkAvailable();
            rtn.put("online", isOnline);
            // Nested choice: offline gives "none", otherwise "wifi" or "mobile".
            rtn.put("netStat", isOnline ? NetworkUtils.isWifiConnected() ? "wifi" : "mobile" : "none");
            rtn.put("mc", SdkManager.getInstance().getMarketCode());
            rtn.put("platform", SdkManager.getInstance().getVersionCode());
            rtn.put("os", "android" + Build.VERSION.SDK_INT);
            rtn.put("appVersion", SdkManager.getInstance().getVersionName());
            rtn.put("sdkVersion", "0.7.4");
            rtn.put("planckVersion", 2);
            // Any exception while building skips the reply entirely, leaving the page's callback
            // unanswered.
            jsResponseCallback.respond(rtn.toString());
        } catch (Exception e) {

        }
    }

    static void popupForResult(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        String url = args.optString("data");
        // Starts from the host Activity; ResultBundleAction.create receives the page callback.
        WebViewHelper.startNeutronForResult(ctx.getHost().getActivity(), url, ResultBundleAction.create(jsResponseCallback));
    }

    static void respondWithBundle(JsCallback jsResponseCallback, Integer integer, Bundle bundle) {
        // Only RESULT_OK with a non-null bundle answers; a cancelled or empty result sends
        // nothing. integer must be non-null, because the comparison unboxes it.
        if (integer == Activity.RESULT_OK && bundle != null) {
            jsResponseCallback.respond(BundleUtils.toJson(bundle));
        }
    }

    static void setResult(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        Intent intent = new Intent();
        // The whole params object becomes Intent extras via BundleUtils, and the reply is "" once
        // the result is set.
        intent.putExtras(BundleUtils.toBundle(args));
        ctx.getHost().setResult(Activity.RESULT_OK, intent);
        jsResponseCallback.respond("");
    }

    static void setError(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        Intent intent = new Intent();
        intent.putExtras(BundleUtils.toBundle(args));
        // Same as setResult, but with result code -100 instead of RESULT_OK.
        ctx.getHost().setResult(-100, intent);
        jsResponseCallback.respond("");
    }

    static void tel(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        String number = args.optString("data");
        try {
            // Opens the dialer with the number filled in; failures, such as no activity to handle
            // it, are swallowed, and the page gets no reply.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                    .parse("tel:" + number));
            ctx.getHost().getActivity().startActivity(intent);
        }catch (Exception e){

        }
    }

    static void browseImage(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        JSONArray jsonArray = args.optJSONArray("urlList");
        // Without a "urlList" array the page gets "" at once.
        if (jsonArray == null) {
            jsResponseCallback.respond("");
            return;
        }
        // "current" defaults to 0 and is passed to startExhibitionFromContext along with the URL
        // list.
        final int defaultCount = args.optInt("current", 0);
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
            data.add(jsonArray.optString(i));
        if (!ctx.getHost().isFinishing()) {
            // The global picker config is saved and swapped for a viewer-only one. The saved
            // config is handed to the RESUME task queued below.
            ImagePickerConfig oldConfig = ImagePicker.getConfig();
            ImagePickerConfig config = ImagePickerConfig.newBuilder()
                    .setShowActionbar(false)
                    .setShowIndicator(false)
                    .setShowSelectView(false)
                    .setSavePicEnable(true)
                    .setShowCenterTitle(true)
                    .build();
            ImagePicker.setConfig(config);
            ImagePicker.startExhibitionFromContext(ctx.getWebView().getContext(), data, defaultCount);
            ctx.getWebView().getPendingTasks().addTask(WebViewLifecycle.RESUME, ImagePickerCallback.create(oldConfig));
        }
    }

    static void restoreImagePickerConfig(ImagePickerConfig oldConfig) {
        // Sets the given config back as ImagePicker's global one.
        ImagePicker.setConfig(oldConfig);
    }

    static void ping(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        String url = args.optString("data");
        // Replies "true" or "false" from WebViewHelper.isRoutable for the URL.
        jsResponseCallback.respond(String.valueOf(WebViewHelper.isRoutable(url)));
    }

    static void closeWebView(WebViewContext ctx) {
        ctx.getHost().finish();
    }

    static void transformBack2Close(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        // Queues a task on the host instead of closing now.
        ctx.getHost().addTask(RunAction.create(ctx));
    }

    static void log(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        // Prints params only in test mode and never replies.
        if (SdkManager.getInstance().getExtractor().isTestMode())
            Log.d("JsBridgeDebug", args.toString());
    }

    static void logout(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback) {
        // Replies once the checkLogin result arrives, via BooleanResultAction.
        WebViewHelper.checkLogin(ctx).subscribe(BooleanResultAction.create(jsResponseCallback));
    }

    static void respondBoolean(JsCallback jsResponseCallback, Boolean aBoolean) {
        // Replies "true" when the extractor's isDebug flag is false, and "false" otherwise.
        jsResponseCallback.respond(String.valueOf(!SdkManager.getInstance().getExtractor().isDebug()));
    }

    static void getSkylineConfig(WebViewContext ctx, JSONObject args, JsCallback jsResponseCallback){
        JSONObject responseObject = new JSONObject();
        try {
            // isDebugMode is 1 in test mode, else 0. serverURL and appName appear only when set,
            // so with no tracker config the reply is {"isDebugMode":0}.
            responseObject.put("isDebugMode",SdkManager.getInstance().getExtractor().isTestMode() ? 1 : 0);
            SensorsConfig config = SensorsTracker.getConfig();
            if(config != null && config.getServerUrl() != null){
                responseObject.put("serverURL",config.getServerUrl());
            }
            if(config != null && config.getAppName() != null){
                responseObject.put("appName",config.getAppName());
            }
            jsResponseCallback.respond(responseObject.toString());
        }catch (Exception e){

        }
    }

    /**
     * Conversion order: null gives "{}", a String is sent as is, an Intent's extras or a Bundle go
     * through BundleUtils.toJson, and any other object is serialised with Gson.
     */
    private static NeutronCallBack toNeutronCallback(JsCallback jsResponseCallback) {
        return new NeutronCallBack() {
            @Override
            public void onDone(Object data) {
                if (data != null) {
                    if (data instanceof String) {
                        jsResponseCallback.respond((String) data);
                    } else if (data instanceof Intent) {
                        Bundle outData = ((Intent) data).getExtras();
                        String json = BundleUtils.toJson(outData);
                        jsResponseCallback.respond(json);
                    } else if(data instanceof Bundle){
                        String json = BundleUtils.toJson((Bundle) data);
                        jsResponseCallback.respond(json);
                    } else {
                        jsResponseCallback.respond(new com.google.gson.Gson().toJson(data));
                    }
                } else {
                    jsResponseCallback.respond("{}");
                }
            }

            @Override
            public void onError(Error error) {
                // A NeutronError keeps its own code; other errors fall back to the callback's
                // single-argument fail.
                if (error instanceof NeutronError) {
                    jsResponseCallback.fail(((NeutronError) error).getCode(), error.getMessage());
                } else {
                    jsResponseCallback.fail(error.getMessage());
                }
            }
        };
    }

    /**
     * Same conversions as toNeutronCallback, but for the bridge module's BridgeCallback.
     */
    private static BridgeCallback toNeutronBridgeCallback(JsCallback jsResponseCallback) {
        return new BridgeCallback(){
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    if (data instanceof String) {
                        jsResponseCallback.respond((String) data);
                    } else if (data instanceof Intent) {
                        Bundle outData = ((Intent) data).getExtras();
                        String json = BundleUtils.toJson(outData);
                        jsResponseCallback.respond(json);
                    } else if(data instanceof Bundle){
                        String json = BundleUtils.toJson((Bundle) data);
                        jsResponseCallback.respond(json);
                    } else {
                        jsResponseCallback.respond(new com.google.gson.Gson().toJson(data));
                    }
                } else {
                    jsResponseCallback.respond("{}");
                }
            }

            @Override
            public void onError(Error error) {
                if (error instanceof NeutronError) {
                    jsResponseCallback.fail(((NeutronError) error).getCode(), error.getMessage());
                } else {
                    jsResponseCallback.fail(error.getMessage());
                }
            }
        };
    }
}
