/*
 * Checks the jobs LoanApplication and its screens do once Robolectric has started the app: setup
 * gated by process name, the splash screen's one-time activation and two-second hand-off, back
 * handling on the main web page, link routing, the share route and token-error handling. The tests
 * drive the main looper themselves, either through await, which polls a condition while idling the
 * looper, or through idleFor, which moves Robolectric's clock by a set amount. They read static
 * registries and getInstance() objects (JsHandlerRegistry, LinkRouter, NeutronRouter,
 * SessionManager, AppPreferences) that the app's own start has filled.
 */
package com.lanrovan.android.appcreditloanmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.lanrovan.webview.app.WacWebViewFragment;
import com.android.wacai.webview.jsbridge.handlers.JsHandlerRegistry;
import com.lanrovan.android.appcreditloanmanager.activity.LaunchActivity;
import com.lanrovan.android.appcreditloanmanager.activity.LoanH5Activity;
import com.lanrovan.android.appcreditloanmanager.activity.LoanMainActivity;
import com.lanrovan.android.appcreditloanmanager.util.AppPreferences;
import com.lanrovan.android.ccmloginregister.activity.CcmLoginActivity;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.loginregistersdk.WacUserInfo;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.loginregistersdk.LoginType;
import com.lanrovan.android.loginregistersdk.e.Md5Utils;
import com.lanrovan.android.loginregistersdk.model.UsersResponse;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.lib.common.sdk.TokenErrorHandler;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.link.LinkRouter;
import com.soltabex.share.ShareData;
import com.soltabex.share.activity.ChooseShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import activationstub.ActivationService;

/**
 * The app's own jobs, from the start that Robolectric makes of LoanApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * The Application Robolectric created for this test; the tests compare against it and read
     * started activities from its shadow.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Polls condition until it returns true, idling the main looper and sleeping 20 ms between
     * tries so work on other threads can finish and post back. It fails the test once 10 s of
     * wall-clock time have passed. A condition that is already true returns at once, without
     * idling the looper.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The five JS actions and both an https link and a lanrovan link in LinkRouter come from the
     * main-process start. A second LoanApplication started under another process name must leave
     * them alone, so the test passes only if its onCreate returns without throwing and the static
     * instance is still the first one.
     */
    @Test
    public void theMainProcessSetsEverythingUpAnotherProcessNothing() throws Exception {
        assertSame(app, LoanApplication.getInstance());
        for (String action : new String[]{"nativeTakePhoto", "clipboard", "setGradientColor", "dianshi_app_nt", "pay"}) {
            assertNotNull(action, JsHandlerRegistry.getHandler(action));
        }
        assertTrue(LinkRouter.canOpen("https://any.example/page"));
        assertTrue(LinkRouter.canOpen("lanrovan://login"));

        // A second process starts the same Application class: were it to set up again, the JS
        // handlers' names would be taken and registering them would throw.
        ShadowApplication.setProcessName(app.getPackageName() + ":pushservice");
        // The second instance is built by hand, so attachBaseContext, which is protected on
        // ContextWrapper, is called by reflection to give it the real base context before
        // onCreate, as the framework would.
        LoanApplication other = new LoanApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, other, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        other.onCreate();
        // getInstance still returns the first app, so the other process's onCreate did not replace
        // the static instance.
        assertSame(app, LoanApplication.getInstance());
    }

    /**
     * The splash screen sends one activation and records it under the "Activation" preference.
     * After two seconds of clock time it starts LoanMainActivity and finishes itself.
     */
    @Test
    public void launchActivatesOnceAndOpensTheMainScreenAfterTwoSeconds() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        // The flag is written off the main thread, so await polls until it appears.
        await(() -> AppPreferences.getInstance().getBoolean("Activation", false));
        // ACTIVATIONS holds each activation the ActivationService received; a second send would
        // make this 2.
        assertEquals(1, ActivationService.ACTIVATIONS.size());

        // 1900 ms of clock time is just short of the delay, so nothing is started yet; the next
        // 100 ms reaches 2000 ms and the main screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoanMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The flag is kept: a later start sends nothing
        ActivityController<LaunchActivity> again = Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        // The real sleep gives any background activation call time to reach the service before the
        // count is checked again.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ActivationService.ACTIVATIONS.size());

        // Left within the two seconds: the main screen is not opened
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The second splash is torn down 1000 ms in. The next 1500 ms carry the clock past the
        // 2000 ms mark, so no started activity shows that leaving drops the pending hand-off.
        again.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    /**
     * Depth-first search of a view tree that checks a view before its children and returns the
     * first WebView found, or null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The main screen hosts a WacWebViewFragment loading the battleorder start page and tints the
     * status bar. Back first goes back in the page's own history. At the start page it needs two
     * presses within a second to leave.
     */
    @Test
    public void mainScreenShowsHomeGoesBackInThePageAndLeavesOnTwoBacks() {
        LoanMainActivity main = Robolectric.buildActivity(LoanMainActivity.class).setup().get();
        WacWebViewFragment page = (WacWebViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals("http://api.test.example/dawnapp/battleorder", page.getArguments().getString("from_url"));
        assertEquals(0xFFD6D6D6, main.getWindow().getStatusBarColor());

        WebView web = findWebView(page.getView());
        // Two history entries let the WebView go back once, so the first back press should call
        // goBack instead of showing the tip.
        shadowOf(web).pushEntryToHistory("http://api.test.example/dawnapp/battleorder");
        shadowOf(web).pushEntryToHistory("http://api.test.example/dawnapp/detail");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The latest toast, if any, is not the "cannot go back" tip, because this press was spent
        // on the page history.
        assertFalse(main.getString(R.string.home_back_cannot_tip).equals(ShadowToast.getTextOfLatestToast()));

        // At the start page one back only shows the toast; a second within a second leaves
        main.onBackPressed();
        assertEquals(main.getString(R.string.home_back_cannot_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 500 ms is inside the one-second window, so this third press finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * LinkRouter sends an https link to LoanH5Activity, and that screen passes the full URL, query
     * included, to its web fragment as from_url.
     */
    @Test
    public void webLinksOpenInTheH5Screen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinkRouter.open(host, "https://news.example/a?b=1", null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LoanH5Activity.class.getName(), started.getComponent().getClassName());

        LoanH5Activity h5 = Robolectric.buildActivity(LoanH5Activity.class, started).setup().get();
        WacWebViewFragment page = (WacWebViewFragment) h5.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals("https://news.example/a?b=1", page.getArguments().getString("from_url"));
    }

    @Test
    public void loanShareWithTheQrCodeChannelSharesTheQrCodeThroughTheShareChooser() throws Exception {
        // The loanShare route may not be registered yet when the test begins, so the test waits
        // for it before dispatching.
        await(() -> NeutronRouter.getInstance().hasTarget("nt://sdk-share/loanShare"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NeutronRouter router = NeutronRouter.getInstance();
        NeutronBundle bundle = BundleFactory.getInstance().createBundle("nt://sdk-share/loanShare?contentType=json");
        bundle.setActivity(host);
        // The payload names both an image and a qrcode path; the assertions below expect the
        // qrcode path to be the one shared.
        bundle.setJson("{\"title\":\"Loan\",\"url\":\"https://credit.example/l\",\"image\":\"/sdcard/logo.png\","
                + "\"qrcode\":\"/sdcard/qr.png\",\"channels\":[1,2,6]}");
        bundle.setCallBack(new NeutronCallBack() {
            @Override public void onDone(Object o) { }
            @Override public void onError(Error e) { }
        });
        router.dispatch(bundle);

        // The chooser is started from the host activity set on the bundle, with the ShareData
        // under "share_data".
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(ChooseShareActivity.class.getName(), chooser.getComponent().getClassName());
        ShareData data = (ShareData) chooser.getSerializableExtra("share_data");
        assertEquals("Loan", data.getTitle());
        assertEquals("/sdcard/qr.png", data.getImagePath());
    }

    /**
     * Signs in through LoginApi against StubServer, then checks two token-error codes handled by
     * the SDK's updater. Code 5005 refreshes the access token and reports code 0. Code 5004 logs
     * out and starts the login screen.
     */
    @Test
    public void tokenError5004LogsOutAndOpensTheLogin5005RefreshesTheToken() throws Exception {
        final UsersResponse[] signedIn = new UsersResponse[1];
        // The password goes out as its MD5 hash; the success callback stores the response so await
        // can see it.
        LoginApi.loginByPassword("zhangsan", Md5Utils.md5("abc123"), null, null, r -> signedIn[0] = r, null);
        await(() -> signedIn[0] != null);
        // The signed-in user is put into SessionManager, so the refresh below has a token to
        // replace.
        SessionManager.getInstance().setUserInfo(new WacUserInfo(signedIn[0].users.get(0), LoginType.NORMAL));
        String oldToken = SessionManager.getInstance().getAccessToken();
        // -1 means no answer yet, since the listener is expected to report 0.
        final int[] refreshed = {-1};
        SdkManager.getInstance().getUpdater().handleTokenError(5005, "", new TokenErrorHandler.RefreshListener() {
            @Override
            public void onResult(int code, String msg) {
                refreshed[0] = code;
            }
        });
        await(() -> refreshed[0] != -1);
        assertEquals(0, refreshed[0]);
        // A changed access token shows the refresh stored the new one.
        assertFalse(oldToken.equals(SessionManager.getInstance().getAccessToken()));

        // 5004 is handled with no listener, and logout and the login start are checked right after
        // the call, with no looper idling.
        SdkManager.getInstance().getUpdater().handleTokenError(5004, "", null);
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // The login screen is started from the application context, so its intent is read from the
        // app's shadow and not from an activity's.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(CcmLoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
