package com.android.wacai.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.lanrovan.webview.app.WacWebViewActivity;
import com.android.lanrovan.webview.app.WacWebViewFragment;
import com.android.lanrovan.webview.app.nav.NavBarImpl;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A page opened as the app opens one: WebViewSdk.openUrl starts WacWebViewActivity, whose
 * fragment builds the WebView with the middlewares and JS handlers the app's start registered.
 */
class WebPage {

    final ActivityController<WacWebViewActivity> controller;
    final WacWebViewActivity activity;
    final WacWebViewFragment fragment;
    final WebView webView;
    final WebChromeClient chrome;
    final WebViewClient client;

    WebPage(Intent intent) {
        controller = Robolectric.buildActivity(WacWebViewActivity.class, intent).setup();
        activity = controller.get();
        settle();
        fragment = (WacWebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("webview");
        webView = fragment == null ? null : find(fragment.getView());
        chrome = webView == null ? null : shadowOf(webView).getWebChromeClient();
        client = webView == null ? null : shadowOf(webView).getWebViewClient();
    }

    /** Opens the URL through WebViewSdk.openUrl from a screen and starts the screen it asks for. */
    static WebPage open(String url) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewSdk.openUrl(from, url);
        return new WebPage(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Runs what is posted to the main thread. The app's start pauses frames to one each 16 ms of
     * the clock, and a pending frame holds back the main queue, so the clock is moved on.
     */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    NavBarImpl navBar() {
        return (NavBarImpl) fragment.getNavBar();
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sends what the page's bridge script sends through window.web.handleMessageFromJs. */
    void call(String action, JSONObject params, String callbackId) throws Exception {
        String data = new JSONObject().put("action", action).put("params", params).toString();
        handleMessageFromJs(new JSONArray().put(data).put(JSONObject.NULL).put(JSONObject.NULL).put(callbackId).put(JSONObject.NULL));
    }

    /**
     * The page finishes and its bridge answers the "testBridge" call, as a WebView gives them;
     * after the blank page, the start URL loads next.
     */
    void finish(String url) throws Exception {
        client.onPageFinished(webView, url);
        settle();
        Matcher testBridge = Pattern.compile("java_cb_\\d+").matcher(lastScript());
        testBridge.find();
        handleMessageFromJs(new JSONArray().put(JSONObject.NULL).put(testBridge.group()).put("").put(JSONObject.NULL).put(JSONObject.NULL));
    }

    private void handleMessageFromJs(JSONArray args) throws Exception {
        String message = new JSONObject().put("method", "handleMessageFromJs").put("args", args).toString();
        chrome.onJsPrompt(webView, webView.getUrl(), message, "", new JsPromptResult(r -> { }));
        settle();
    }

    /** The last script run in the page (the bridge's answer). */
    String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }
}
