/*
 * Calls the registered "pay" JS handler directly, passing a WebViewContext built from dynamic
 * proxies and a page callback that records every reply in answers. The proxies answer only the
 * methods the handler is given here: the host's activity and the view's host and context. Every
 * other method returns null. For Alipay the request is sent twice, first with no app resolving the
 * alipays scheme and then with one registered. For WeChat the test installs the package, follows
 * the intent the handler starts into WXPayEntryActivity, and waits for that activity's reply.
 */
package com.lanrovan.android.sdkpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.android.lanrovan.webview.jsbridge2.JsCallback;
import com.android.wacai.webview.WebView2;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewHost;
import com.android.wacai.webview.jsbridge.handlers.JsHandlerRegistry;
import com.lanrovan.android.appcreditloanmanager.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The web bridge's "pay" action as the app registers it (PaySDK.init): the order the page sends
 * goes to Alipay or WeChat, whose stand-ins never pay, and that answer reaches the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Replies in arrival order; failures are prefixed with "fail", and the coded variant keeps
     * only the code.
     */
    private final List<String> answers = new ArrayList<>();
    private final JsCallback page = new JsCallback() {
        @Override public void respond(String data) { answers.add(data); }
        @Override public void fail(String error) { answers.add("fail " + error); }
        @Override public void fail(int code, String error) { answers.add("fail " + code); }
    };
    private Activity activity;
    private WebViewContext context;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The host hands out the test activity for getActivity and null for everything else.
        WebViewHost host = proxy(WebViewHost.class, name -> "getActivity".equals(name) ? activity : null);
        context = new WebViewContext(proxy(WebView2.class,
                name -> "getHost".equals(name) ? host : "getContext".equals(name) ? activity : null));
    }

    interface Answer {
        Object call(String method);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type},
                (p, m, args) -> m.getDeclaringClass() == Object.class ? null : answer.call(m.getName()));
    }

    private void pay(String request) throws Exception {
        // The handler is looked up by its action name on every call, so it must already be
        // registered under "pay".
        JsHandlerRegistry.getHandler("pay").handle(context, new JSONObject(request), page);
    }

    private void idleUntilAnswered() throws InterruptedException {
        // Stops at the first reply or after 200 rounds, which is 4 s of looper time and 2 s of
        // real sleep.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    @Test
    public void alipayOrderIsAnsweredUnpaidAndWithoutAlipayNothingIsSent() throws Exception {
        pay("{\"type\":1,\"value\":\"app_id=1&biz_content=order\"}");
        idleUntilAnswered();
        // With nothing able to open the alipays URI, the page gets no reply at all.
        assertTrue(answers.isEmpty());

        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "Pay";
        // Registering a resolver for the alipays VIEW intent is what makes Alipay count as
        // present.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        pay("{\"type\":1,\"value\":\"app_id=1&biz_content=order\"}");
        idleUntilAnswered();

        assertEquals(1, answers.size());
        JSONObject answer = new JSONObject(answers.get(0));
        // The reply echoes the request's numeric type as the string "1".
        assertEquals("1", answer.getString("type"));
        assertEquals("6001", answer.getJSONObject("result").getString("resultStatus"));
    }

    @Test
    public void weChatPayRequestGoesToWeChatAndItsUnpaidAnswerReachesThePage() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // WeChat counts as present once a package with this name is installed.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        pay("{\"type\":2,\"value\":{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1500000000\",\"sign\":\"s\"}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The handler starts WXPayEntryActivity; building it from that same intent runs the path
        // that delivers the reply.
        Intent toEntry = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), toEntry.getComponent().getClassName());
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, toEntry).setup().get();
        idleUntilAnswered();

        assertEquals(1, answers.size());
        JSONObject answer = new JSONObject(answers.get(0));
        assertEquals("2", answer.getString("type"));
        // Here the type comes back as the string "2", while the result is a plain number.
        assertEquals(-2, answer.getInt("result"));
        // The entry activity closes itself once it has replied.
        assertTrue(entry.isFinishing());
    }
}
