package com.soltabex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.lanrovan.android.appcreditloanmanager.sdk.share.ShareAuthInfo;
import com.lanrovan.android.neutron.bundle.BundleParams;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.lib.common.sdk.AppInfoProvider;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.android.appcreditloanmanager.wxapi.WXEntryActivity;
import com.soltabex.share.activity.ChooseShareActivity;
import com.soltabex.share.activity.WBAuthActivity;
import com.soltabex.share.pay.data.RePaymentAuthInfo;
import com.soltabex.share.util.AuthInfoRegister;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import stubserver.StubServer;

/**
 * The share SDK's jobs through the targets the neutron routes name (ShareSdkNeutronService) and
 * the entry calls the login screens make, with the channels registered as LoanApplication does.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private Activity host;
    private final List<Object> done = new ArrayList<>();
    private final List<Error> errors = new ArrayList<>();
    private final NeutronCallBack<Object> callBack = new NeutronCallBack<Object>() {
        @Override
        public void onDone(Object o) {
            done.add(o);
        }

        @Override
        public void onError(Error error) {
            errors.add(error);
        }
    };

    /** The host app's facts. */
    static class Host implements AppInfoProvider {
        @Override public boolean isDebug() { return true; }
        @Override public long getTimestamp() { return 1; }
        @Override public String getChannel() { return "test"; }
        @Override public String getVersion() { return "1.0"; }
        @Override public String getDeviceId() { return "device"; }
        @Override public boolean isTestMode() { return true; }
        @Override public String getBaseUrl() { return "http://volley.stub.example/"; }
    }

    @Before
    public void setUp() {
        SdkManager.getInstance().init(RuntimeEnvironment.getApplication(), new Host(), null);
        // As LoanApplication.registerShareAuth
        AuthInfoRegister.getInstance().register(AuthType.TYPE_WEIXIN, new ShareAuthInfo(AuthType.TYPE_WEIXIN));
        AuthInfoRegister.getInstance().register(AuthType.TYPE_WEIXIN_CIRCLE, new ShareAuthInfo(AuthType.TYPE_WEIXIN_CIRCLE));
        AuthInfoRegister.getInstance().register(AuthType.TYPE_QQ, new ShareAuthInfo(AuthType.TYPE_QQ));
        ShareController.init(Robolectric.buildActivity(Activity.class).get(), () -> new RePaymentAuthInfo(
                ShareAuthInfo.WECHAT_APP_ID, ShareAuthInfo.WECHAT_APP_SECRET),
                AuthInfoRegister.getInstance().authInfoHashMap);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ChooseShareActivity openChooser(String json) {
        BundleParams params = new BundleParams();
        params.put("contentType", "json");
        params.setJson(json);
        new ShareSdkNeutronService().share(host, params, callBack);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ChooseShareActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChooseShareActivity.class, intent).setup().get();
    }

    private void idleUntil(int count, List<?> list) throws InterruptedException {
        for (int i = 0; i < 100 && list.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void shareOffersTheNamedChannelsAndPickedChannelReportsSuccess() throws Exception {
        ChooseShareActivity chooser = openChooser(
                "{\"title\":\"T\",\"description\":\"D\",\"url\":\"https://x.example/p\",\"channels\":[1,4]}");
        GridView grid = chooser.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        TextView second = grid.getAdapter().getView(1, null, grid).findViewById(R.id.itemText);
        assertEquals(chooser.getString(R.string.cs_QQ), second.getText().toString());

        grid.performItemClick(null, 1, 1);
        idleUntil(1, done);

        assertEquals(1, done.size());
        JSONObject result = new JSONObject((String) done.get(0));
        assertEquals("success", result.getString("status"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void tapOutsideTheChannelsCancels() throws Exception {
        ChooseShareActivity chooser = openChooser("{\"title\":\"T\",\"channels\":[1,2]}");
        chooser.findViewById(R.id.rootView).performClick();

        assertEquals(1, done.size());
        assertEquals("cancel", new JSONObject((String) done.get(0)).getString("status"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void qqSignInAnswersWithTheUserInfo() throws Exception {
        final List<AuthResult> results = new ArrayList<>();
        ShareController.getAuthObservable(host, new ShareAuthInfo(AuthType.TYPE_QQ))
                .subscribe(new Subscriber<AuthResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        throw new AssertionError(e);
                    }

                    @Override
                    public void onNext(AuthResult result) {
                        results.add(result);
                    }
                });
        idleUntil(1, results);

        assertEquals(1, results.size());
        AuthResult result = results.get(0);
        assertEquals(AuthType.TYPE_QQ, result.getAuthType());
        assertEquals("qq-openid-" + ShareAuthInfo.QQ_APP_ID, result.getSourceAccount());
        assertNotNull(result.getToken());
        assertEquals("QQ qq-openid-" + ShareAuthInfo.QQ_APP_ID, result.getNickName());
    }

    private List<AuthResult> signIn(AuthType type) {
        final List<AuthResult> results = new ArrayList<>();
        ShareController.getAuthObservable(host, new ShareAuthInfo(type))
                .subscribe(new Subscriber<AuthResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        throw new AssertionError(e);
                    }

                    @Override
                    public void onNext(AuthResult result) {
                        results.add(result);
                    }
                });
        return results;
    }

    @Test
    public void wechatSignInExchangesTheCodeForTheUserInfo() throws Exception {
        StubServer.start();
        List<AuthResult> results = signIn(AuthType.TYPE_WEIXIN);
        Intent entry = shadowOf(host).getNextStartedActivity();
        assertEquals(host.getPackageName() + ".wxapi.WXEntryActivity", entry.getComponent().getClassName());
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, entry).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = shadowOf(wx.get()).getNextStartedActivity();
        wx.newIntent(answer);
        idleUntil(1, results);

        assertEquals(1, results.size());
        String openId = "wx-openid-" + ShareAuthInfo.WECHAT_APP_ID;
        assertEquals("wx-union-" + openId, results.get(0).getSourceAccount());
        assertEquals("WeChat " + openId, results.get(0).getNickName());
        assertTrue(wx.get().isFinishing());
    }

    @Test
    public void weiboSignInAnswersWithTheScreenName() throws Exception {
        StubServer.start();
        List<AuthResult> results = signIn(AuthType.TYPE_SINA_WEIBO);
        Intent entry = shadowOf(host).getNextStartedActivity();
        WBAuthActivity wb = Robolectric.buildActivity(WBAuthActivity.class, entry).setup().get();
        idleUntil(1, results);

        assertEquals(1, results.size());
        assertEquals("Weibo wb-uid-" + ShareAuthInfo.WEIBO_APP_KEY, results.get(0).getNickName());
        assertTrue(wb.isFinishing());
    }

    @Test
    public void repayReportsStartThenFinish() throws Exception {
        BundleParams params = new BundleParams();
        params.put("bank_alias", "CMB");
        params.put("card_tail", "1234");
        params.put("card_name", "N");
        params.put("amount", "100");
        params.put("time_stamp", "1500000000");
        params.put("partner_id", "p1");
        new ShareSdkNeutronService().repay(host, params, callBack);

        assertEquals(2, done.size());
        assertEquals(0, new JSONObject((String) done.get(0)).getInt("state"));
        JSONObject finish = new JSONObject((String) done.get(1));
        assertEquals(1, finish.getInt("state"));
        assertTrue(finish.getBoolean("isSuccess"));
    }

    @Test
    public void repayWithoutTheCardTailFailsBeforeStarting() throws Exception {
        BundleParams params = new BundleParams();
        params.put("bank_alias", "CMB");
        params.put("amount", "100");
        params.put("time_stamp", "1500000000");
        params.put("partner_id", "p1");
        new ShareSdkNeutronService().repay(host, params, callBack);

        assertEquals(1, done.size());
        JSONObject finish = new JSONObject((String) done.get(0));
        assertEquals(1, finish.getInt("state"));
        assertEquals(host.getString(R.string.rp_wx_repaymentinfo_invalid), finish.getString("errorMessage"));
    }

    @Test
    public void smsShareHandsTheTextToTheSmsApp() {
        Intent sms = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.sms";
        info.activityInfo.name = "Compose";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(sms, info);
        ShareData data = new ShareData();
        data.setTitle("Hi");
        data.setDescription("Read");
        data.setUrl("u");

        ShareController.openShareToSMS(host, data);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("HiReadu", started.getStringExtra("sms_body"));
    }
}
