/*
 * Drives the share SDK under Robolectric. Routes are dispatched as NeutronBundles from a bare host
 * activity, and each callback answer is collected for the assertions. Screens the SDK starts are
 * taken from the host's started-activity queue and built by hand. The WeChat round trip is played
 * by feeding the entry screen's next started intent back to it. Asynchronous answers are awaited
 * by idling the main looper in bounded steps.
 */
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
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.android.appcreditloanmanager.wxapi.WXEntryActivity;
import com.soltabex.share.activity.ChooseShareActivity;
import com.soltabex.share.activity.WBAuthActivity;
import com.soltabex.share.util.NeutronUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import stubserver.StubServer;

/**
 * The share SDK's jobs as the started app wires them: its routes through NeutronRouter (the
 * proxies NeutronManages maps to ShareSdkNeutronService) and the sign-in calls the login screens
 * make, with the channels LoanApplication registers.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private Activity host;
    /**
     * Every onDone value in arrival order; share and repay answer JSON strings and login an
     * AuthResult, so each test casts as its route does.
     */
    private final List<Object> done = new ArrayList<>();
    private final List<Error> errors = new ArrayList<>();
    /**
     * Shared by every route() call; the lists need no clearing because JUnit builds a new test
     * object for each test method.
     */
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

    @Before
    public void setUp() {
        // A bare activity through its full lifecycle stands in for the page that opens routes; its
        // shadow records what the SDK starts from it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens a route as a page does: through the router the app set up, with this activity. */
    private void route(String source, String json) {
        NeutronBundle bundle = BundleFactory.getInstance().createBundle(source);
        bundle.setActivity(host);
        // A null json leaves the bundle's JSON unset, for routes such as repay whose parameters
        // travel in the query.
        if (json != null) {
            bundle.setJson(json);
        }
        bundle.setCallBack(callBack);
        // Cancel and repay answer during this call, since their tests assert right after; share
        // and login answer later and are awaited with idleUntil.
        NeutronRouter.getInstance().dispatch2(bundle);
    }

    private ChooseShareActivity openChooser(String json) {
        route("nt://sdk-share/unify-share?contentType=json", json);
        // The route answers by starting the chooser from the host; building the chooser from that
        // same intent gives it the route's extras.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ChooseShareActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChooseShareActivity.class, intent).setup().get();
    }

    /** Runs the main looper (frames included) until the list holds count items. */
    private static void idleUntil(int count, List<?> list) throws InterruptedException {
        // At most 200 rounds of 20 ms looper time, about 4 s in all, so a missing answer ends the
        // wait and the size assertion fails instead of hanging; the real sleep lets other threads
        // post back.
        for (int i = 0; i < 200 && list.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Plays the WeChat app: the entry screen sends the request, the answer comes back to it. */
    private ActivityController<WXEntryActivity> answerFromWeChat(Activity from) {
        // The SDK must start the app's own package.wxapi.WXEntryActivity, the callback screen the
        // WeChat SDK requires.
        Intent entry = shadowOf(from).getNextStartedActivity();
        assertEquals(host.getPackageName() + ".wxapi.WXEntryActivity", entry.getComponent().getClassName());
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, entry).setup();
        List<Intent> answer = new ArrayList<>();
        // Polls up to 200 times for the next activity the entry screen starts, taken as WeChat's
        // reply; answer.get(0) throws if none came.
        for (int i = 0; i < 200 && answer.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(wx.get()).getNextStartedActivity();
            if (next != null) {
                answer.add(next);
            }
        }
        // Handing the reply over through newIntent is how the entry screen receives WeChat's
        // answer.
        wx.newIntent(answer.get(0));
        return wx;
    }

    @Test
    public void shareOffersTheRegisteredNamedChannelsAndThePickedOneReportsSuccess() throws Exception {
        // QQ (4) is named but the app registers only the two WeChat channels for sharing.
        ChooseShareActivity chooser = openChooser(
                "{\"title\":\"T\",\"description\":\"D\",\"url\":\"https://x.example/p\",\"channels\":[1,2,4]}");
        GridView grid = chooser.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 must show the cs_friend label; the click below picks this same position.
        TextView second = grid.getAdapter().getView(1, null, grid).findViewById(R.id.itemText);
        assertEquals(chooser.getString(R.string.cs_friend), second.getText().toString());

        // Picking the cell starts the WeChat entry screen from the chooser, not the host, so the
        // chooser is passed to answerFromWeChat.
        grid.performItemClick(null, 1, 1);
        ActivityController<WXEntryActivity> wx = answerFromWeChat(chooser);
        // The success answer comes only after the entry screen handles the reply, hence the wait.
        idleUntil(1, done);

        assertEquals(1, done.size());
        assertEquals("success", new JSONObject((String) done.get(0)).getString("status"));
        // After reporting, both screens must finish themselves.
        assertTrue(chooser.isFinishing());
        assertTrue(wx.get().isFinishing());
    }

    @Test
    public void tapOutsideTheChannelsCancels() throws Exception {
        ChooseShareActivity chooser = openChooser("{\"title\":\"T\",\"channels\":[1,2]}");
        // A click on rootView, outside the grid cells, must answer cancel at once, with no looper
        // idling.
        chooser.findViewById(R.id.rootView).performClick();

        assertEquals(1, done.size());
        assertEquals("cancel", new JSONObject((String) done.get(0)).getString("status"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void loginRouteSignsInWithQqAndAnswersWithTheUserInfo() throws Exception {
        // Unlike the WeChat and Weibo tests, no StubServer is started; the expected account and
        // nickname are both derived from QQ_APP_ID.
        JSONObject request = new JSONObject().put(NeutronUtils.KEY_AUTH_INFO,
                NeutronUtils.authInfo2JSONObject(new ShareAuthInfo(AuthType.TYPE_QQ)));
        route("nt://sdk-share/login", request.toString());
        idleUntil(1, done);

        assertEquals(1, done.size());
        // Login answers with the AuthResult object itself, not a JSON string.
        AuthResult result = (AuthResult) done.get(0);
        assertEquals(AuthType.TYPE_QQ, result.getAuthType());
        assertEquals("qq-openid-" + ShareAuthInfo.QQ_APP_ID, result.getSourceAccount());
        assertNotNull(result.getToken());
        assertEquals("QQ qq-openid-" + ShareAuthInfo.QQ_APP_ID, result.getNickName());
    }

    /**
     * Signs in through ShareController's Observable as the login screens do, not through a route;
     * results fill in on onNext, so callers wait on the returned list.
     */
    private List<AuthResult> signIn(AuthType type) {
        final List<AuthResult> results = new ArrayList<>();
        ShareController.getAuthObservable(host, new ShareAuthInfo(type))
                .subscribe(new Subscriber<AuthResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed sign-in fails the test instead of only leaving results empty.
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
        // StubServer must be running before the sign-in, which exchanges WeChat's code through it.
        StubServer.start();
        List<AuthResult> results = signIn(AuthType.TYPE_WEIXIN);
        ActivityController<WXEntryActivity> wx = answerFromWeChat(host);
        idleUntil(1, results);

        assertEquals(1, results.size());
        // With openid "wx-openid-" plus WECHAT_APP_ID, the account is "wx-union-" plus that openid
        // and the nickname "WeChat " plus it.
        String openId = "wx-openid-" + ShareAuthInfo.WECHAT_APP_ID;
        assertEquals("wx-union-" + openId, results.get(0).getSourceAccount());
        assertEquals("WeChat " + openId, results.get(0).getNickName());
        assertTrue(wx.get().isFinishing());
    }

    @Test
    public void weiboSignInAnswersWithTheScreenName() throws Exception {
        StubServer.start();
        List<AuthResult> results = signIn(AuthType.TYPE_SINA_WEIBO);
        // Weibo starts WBAuthActivity from the host; building it runs the authorization, with no
        // reply intent to feed back as for WeChat.
        Intent entry = shadowOf(host).getNextStartedActivity();
        WBAuthActivity wb = Robolectric.buildActivity(WBAuthActivity.class, entry).setup().get();
        idleUntil(1, results);

        assertEquals(1, results.size());
        assertEquals("Weibo wb-uid-" + ShareAuthInfo.WEIBO_APP_KEY, results.get(0).getNickName());
        assertTrue(wb.isFinishing());
    }

    @Test
    public void repayReportsStartThenFinish() throws Exception {
        // All repay data is in the query, so no JSON is passed.
        route("nt://sdk-share/repay?bank_alias=CMB&card_tail=1234&card_name=N&amount=100"
                + "&time_stamp=1500000000&partner_id=p1", null);

        // Both answers arrive during dispatch: state 0 marks the start, state 1 the finish.
        assertEquals(2, done.size());
        assertEquals(0, new JSONObject((String) done.get(0)).getInt("state"));
        JSONObject finish = new JSONObject((String) done.get(1));
        assertEquals(1, finish.getInt("state"));
        assertTrue(finish.getBoolean("isSuccess"));
    }

    @Test
    public void repayWithoutTheCardTailFailsBeforeStarting() throws Exception {
        // Without card_tail the route must answer once, state 1 with the invalid-info message, and
        // never send the state 0 start.
        route("nt://sdk-share/repay?bank_alias=CMB&amount=100&time_stamp=1500000000&partner_id=p1", null);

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
        // Gives ACTION_SENDTO on smsto: an activity to resolve to in Robolectric's package
        // manager.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(sms, info);
        ShareData data = new ShareData();
        data.setTitle("Hi");
        data.setDescription("Read");
        data.setUrl("u");

        ShareController.openShareToSMS(host, data);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        // Title, description and url are joined with nothing between: "Hi" + "Read" + "u" gives
        // "HiReadu".
        assertEquals("HiReadu", started.getStringExtra("sms_body"));
    }
}
