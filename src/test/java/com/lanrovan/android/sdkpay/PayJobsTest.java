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

import com.android.lanrovan.webview.jsbridge2.JsApiHandler;
import com.android.lanrovan.webview.jsbridge2.JsCallback;
import com.android.wacai.webview.WebView2;
import com.android.wacai.webview.WebViewContext;
import com.android.wacai.webview.WebViewHost;
import com.android.wacai.webview.jsbridge.handlers.JsHandlerRegistry;
import com.lanrovan.android.appcreditloanmanager.sdk.share.ShareAuthInfo;
import com.lanrovan.android.appcreditloanmanager.wxapi.WXPayEntryActivity;
import com.lanrovan.android.sdkpay.middleware.alipay.PaySDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The web bridge's "pay" action as PaySDK registers it (LoanApplication: PaySDK.init with the
 * WeChat app id): the page's order goes to Alipay or WeChat, and the unpaid answer reaches the
 * page.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    private Activity page;
    private WebViewContext context;
    private final List<String> answers = new ArrayList<>();
    private final JsCallback callback = new JsCallback() {
        @Override
        public void respond(String data) {
            answers.add(data);
        }

        @Override
        public void fail(String error) {
            answers.add("fail:" + error);
        }

        @Override
        public void fail(int code, String error) {
            answers.add("fail:" + error);
        }
    };

    @Before
    public void setUp() {
        if (JsHandlerRegistry.getHandler("pay") == null) {
            PaySDK.init();
        }
        PaySDK.setWxAppId(ShareAuthInfo.WECHAT_APP_ID);
        page = Robolectric.buildActivity(Activity.class).setup().get();
        final WebViewHost host = (WebViewHost) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebViewHost.class}, (p, m, a) -> m.getName().equals("getActivity") ? page : null);
        WebView2 webView = (WebView2) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebView2.class}, (p, m, a) -> m.getName().equals("getHost") ? host
                        : m.getName().equals("getContext") ? page : null);
        context = new WebViewContext(webView);
    }

    private JsApiHandler payHandler() {
        return JsHandlerRegistry.getHandler("pay");
    }

    @Test
    public void wechatPayAnswersThePageUnpaid() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(page.getPackageManager()).installPackage(wechat);

        payHandler().handle(context, new JSONObject("{\"type\":2,\"value\":{\"appid\":\"wxa\","
                + "\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\",\"timestamp\":\"1\","
                + "\"package\":\"Sign=WXPay\",\"sign\":\"s\"}}"), callback);
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = shadowOf(page).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();

        assertEquals(1, answers.size());
        JSONObject result = new JSONObject(answers.get(0));
        assertEquals(-2, result.getInt("result"));
        assertEquals("2", result.getString("type"));
    }

    @Test
    public void alipayAnswersThePageUnpaid() throws Exception {
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "Pay";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);

        payHandler().handle(context, new JSONObject("{\"type\":1,\"value\":\"order=1&sign=x\"}"), callback);
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, answers.size());
        JSONObject result = new JSONObject(answers.get(0));
        assertEquals("1", result.getString("type"));
        assertEquals("6001", result.getJSONObject("result").getString("resultStatus"));
        assertTrue(result.getJSONObject("result").has("memo"));
    }
}
