/*
 * Calls the app's registered JS handlers and HuodongHelperInterceptor directly, on a
 * WebViewContext built over dynamic proxies. The proxies answer only the methods the code under
 * test uses: the host gives the test activity and a nav-bar plugin, the web view gives that host
 * and the current originalUrl, and the nav-bar plugin records each option passed to init. Answers
 * collects every reply, so tests can count and inspect them.
 */
package com.lanrovan.android.appcreditloanmanager.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.android.lanrovan.webview.jsbridge2.JsCallback;
import com.android.lanrovan.webview.utils.NavBarLauncher;
import com.android.wacai.webview.WebView2;
import com.android.wacai.webview.jsbridge.handlers.JsHandlerRegistry;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewHost;
import com.android.wacai.webview.WebViewOption;
import com.android.wacai.webview.WebViewPlugin;
import com.lanrovan.android.appcreditloanmanager.sdk.interceptor.HuodongHelperInterceptor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's JS handlers, as the app registers them, and its error middleware, on a page whose host
 * is the test activity.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanJsHandlersTest {

    /** Records the answers sent back to the page. */
    static class Answers implements JsCallback {
        /**
         * Replies in arrival order. Failures get the prefix "fail ", and the coded form keeps only
         * the code.
         */
        final List<String> sent = new ArrayList<>();

        @Override public void respond(String data) { sent.add(data); }
        @Override public void fail(String error) { sent.add("fail " + error); }
        @Override public void fail(int code, String error) { sent.add("fail " + code); }
    }

    private Activity activity;
    /**
     * Read by the web view proxy on each call, so a test can change the page URL between calls.
     */
    private String originalUrl;
    /**
     * Each WebViewOption passed to the nav-bar plugin's init, in call order.
     */
    private final List<WebViewOption> navBarOptions = new ArrayList<>();
    private WebViewContext ctx;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the host proxy's lambda can return the nav-bar plugin that is
        // made later, after ctx exists.
        final WebViewPlugin[] navBar = new WebViewPlugin[1];
        final WebViewHost host = proxy(WebViewHost.class, (name, args) ->
                "getActivity".equals(name) ? activity : "getNavBar".equals(name) ? navBar[0] : null);
        WebView2 webView = proxy(WebView2.class, (name, args) ->
                "getHost".equals(name) ? host : "getOriginalUrl".equals(name) ? originalUrl : null);
        ctx = new WebViewContext(webView);
        // getHelper returns a NavBarLauncher over this same plugin and ctx; init's second argument
        // is the option recorded.
        navBar[0] = proxy(WebViewPlugin.class, (name, args) -> {
            if ("getHelper".equals(name)) {
                return new NavBarLauncher(navBar[0], ctx);
            }
            if ("init".equals(name)) {
                navBarOptions.add((WebViewOption) args[1]);
            }
            return null;
        });
    }

    /**
     * Receives the method name and arguments; the return value becomes the proxy call's result.
     */
    interface Answer {
        Object call(String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        // Methods declared on Object return null and never reach answer.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type},
                (p, m, args) -> m.getDeclaringClass() == Object.class ? null : answer.call(m.getName(), args));
    }

    @Test
    public void clipboardCopiesTheTextAndAnswers() throws Exception {
        Answers answers = new Answers();
        // The handler takes the text from the data field and answers once, with an empty string,
        // after copying it.
        JsHandlerRegistry.getHandler("clipboard").handle(ctx, new JSONObject("{\"data\":\"wx-12345\"}"), answers);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wx-12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, answers.sent.size());
        assertEquals("", answers.sent.get(0));
    }

    @Test
    public void setGradientColorTintsTheStatusBarAndAnswers() throws Exception {
        Answers answers = new Answers();
        // 1193046 is 0x123456, so both gradient stops are that colour and the status bar becomes
        // it with full alpha.
        JsHandlerRegistry.getHandler("setGradientColor").handle(ctx, new JSONObject("{\"data\":\"[1193046,1193046]\"}"), answers);
        assertEquals(0xFF123456, activity.getWindow().getStatusBarColor());
        assertEquals(1, answers.sent.size());

        // A malformed colour list changes nothing, but the page still gets its answer
        JsHandlerRegistry.getHandler("setGradientColor").handle(ctx, new JSONObject("{\"data\":\"red\"}"), answers);
        assertEquals(0xFF123456, activity.getWindow().getStatusBarColor());
        assertEquals(2, answers.sent.size());
    }

    /**
     * With a huodong page URL the interceptor initialises the nav bar with the title enabled, and
     * with any other URL with it disabled. In both cases it runs the third callback, so the chain
     * goes on.
     */
    @Test
    public void huodongPagesKeepTheNavBarOtherPagesHideItAndTheChainGoesOn() {
        final int[] proceeded = {0};
        originalUrl = "https://huodong.loanapp.example/act/1";
        new HuodongHelperInterceptor().handleError(ctx, () -> { }, () -> proceeded[0]++);
        originalUrl = "https://www.other.example/page";
        new HuodongHelperInterceptor().handleError(ctx, () -> { }, () -> proceeded[0]++);

        assertEquals(2, navBarOptions.size());
        assertTrue(navBarOptions.get(0).titleEnabled);
        assertEquals(false, navBarOptions.get(1).titleEnabled);
        assertEquals(2, proceeded[0]);
    }
}
