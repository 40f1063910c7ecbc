package com.lanrovan.android.ccmloginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ccmloginregister.R;
import com.lanrovan.android.ccmloginregister.activity.CcmBindPhoneActivity;
import com.lanrovan.android.ccmloginregister.activity.CcmCreditCardBindPhoneActivity;
import com.lanrovan.android.ccmloginregister.activity.CcmLoginActivity;
import com.lanrovan.android.ccmloginregister.activity.CcmLoginSecondActivity;
import com.lanrovan.android.ccmloginregister.activity.ConfirmAccountActivity;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.common.sdk.TokenErrorHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import userservice.UserService;

/**
 * The app's own login, reached as the app reaches it: the nt:// routes through NeutronRouter and
 * RefreshTokenHandler on an expired session; the login SDK's routes answer against the user service.
 */
@RunWith(RobolectricTestRunner.class)
public class CcmLoginTest {

    /**
     * The application is where screens started outside an activity are queued, such as the login
     * page that a token refresh opens.
     */
    private Application app;
    /**
     * A fresh plain activity for each test. route sets it as the bundle's activity, so pages
     * opened by routes are queued on its shadow, where next reads them.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Dispatching before the login target is in the router's table would not open the page, so
        // setup waits until it is.
        await(() -> NeutronRouter.getInstance().hasTarget("nt://credit-sdk-user/login"));
    }

    @Test
    public void passwordLoginAnswersSuccessThenHistoryFillsTheAccountAndBackAnswersCancel() throws Exception {
        // With hasThird=false the page hides its third-party login row, which the next assertion
        // checks.
        String[] result = route("nt://credit-sdk-user/login?hasThird=false", null);
        CcmLoginActivity login = next(host, CcmLoginActivity.class);
        assertEquals(View.GONE, login.findViewById(R.id.pl_ll_thirdlogin).getVisibility());
        // the agreements arrive with their links
        TextView protocol = (TextView) login.findViewById(R.id.tvProtocol);
        await(() -> protocol.getText().toString().contains("《隐私政策》"));
        // Exactly two clickable spans are expected. The second one, at index 1, is the privacy
        // link: clicking it starts an intent whose URI contains privacy.html.
        ClickableSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(protocol);
        assertTrue(shadowOf(login).getNextStartedActivity().toUri(Intent.URI_INTENT_SCHEME).contains("privacy.html"));

        // Switches the page to password login, so the login button then submits the account and
        // password fields.
        login.findViewById(R.id.tv_passsword_login).performClick();
        type(login, R.id.jz_etAccount, "zhangsan");
        type(login, R.id.jz_etPassword, "abc123");
        ((CheckBox) login.findViewById(R.id.pl_checkbox_agreement)).setChecked(true);
        login.findViewById(R.id.jz_btn_login).performClick();
        // result[0] stays null until route's onDone runs. Its text is then parsed as JSON to read
        // the status.
        await(() -> result[0] != null);
        assertEquals("success", new org.json.JSONObject(result[0]).getString("status"));
        assertTrue(login.isFinishing());
        assertTrue(SessionManager.getInstance().isLoggedIn());

        // the _4 target opens the page again; the account history drops down under the account
        String[] again = route("nt://sdk-user/login1", null);
        CcmLoginActivity second = next(host, CcmLoginActivity.class);
        second.findViewById(R.id.tv_passsword_login).performClick();
        // The presenter is private, so it is read by reflection. The test polls its getUsers list
        // until the account from the earlier login has been stored.
        Object presenter = field(second, "presenter");
        await(() -> ((java.util.List<?>) presenter.getClass().getMethod("getUsers").invoke(presenter)).size() > 0);
        // Typing a letter and then emptying the field is how the test brings up the history popup
        // asserted below.
        type(second, R.id.jz_etAccount, "z");
        type(second, R.id.jz_etAccount, "");
        PopupWindow popup = (PopupWindow) field(second, "accountPopup");
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        // Builds the view for row 0 straight from the adapter and clicks it. Picking that row
        // fills the account field with the stored name.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("zhangsan", ((EditText) second.findViewById(R.id.jz_etAccount)).getText().toString());
        // Backing out of the reopened page makes the route answer with the exact cancel JSON text.
        second.onBackPressed();
        assertEquals("{\"status\": \"cancel\"}", again[0]);
    }

    @Test
    public void expiredSessionOpensSmsLoginWithCountdownCaptchaAndAccountChoice() throws Exception {
        // -9 only has to differ from the code the listener will receive. The test later waits for
        // it to become 0.
        int[] refreshed = {-9};
        // Token error 5004 is expected to open the login page from the application rather than
        // from an activity, which is why next reads from app.
        SdkManager.getInstance().getUpdater().handleTokenError(5004, "", new TokenErrorHandler.RefreshListener() {
            @Override
            public void onResult(int code, String msg) {
                refreshed[0] = code;
            }
        });
        CcmLoginActivity login = next(app, CcmLoginActivity.class);
        TextView send = (TextView) login.findViewById(R.id.tv_send_verifycode);
        // Asking for a code with no number entered only shows the toast asking for a phone number.
        send.performClick();
        assertEquals(login.getString(R.string.jz_lr_account_sms), ShadowToast.getTextOfLatestToast());
        type(login, R.id.sl_etPhoneNum, "13800000001");
        // A number with no code makes login show the verify-code toast instead of sending a
        // request.
        login.findViewById(R.id.jz_btn_login).performClick();
        assertEquals(login.getString(R.string.jz_lr_verifycode_sms), ShadowToast.getTextOfLatestToast());

        send.performClick();
        // Waits until the server has stored a code for the number and the send button has been
        // disabled for its countdown.
        await(() -> UserService.smsCode("13800000001") != null && !send.isEnabled());
        // One second of looper time moves the countdown, so the label no longer reads the plain
        // send text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(send.getText().toString().equals(login.getString(R.string.send_verifycode)));
        // a second code needs the image captcha
        send.performClick();
        // The second code request for the same number brings up the image captcha dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The first code is kept so that the wait below can tell when a new code has been issued
        // after the captcha.
        String first = UserService.smsCode("13800000001");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(com.ccmloginregister.R.id.lr_image_verify_text))
                .setText(UserService.lastCaptchaCode());
        // The dialog is answered with the server's last captcha code, which sends the SMS request
        // again.
        ShadowDialog.getLatestDialog().findViewById(com.ccmloginregister.R.id.lr_image_verify_ok).performClick();
        await(() -> !first.equals(UserService.smsCode("13800000001")));

        ((CheckBox) login.findViewById(R.id.pl_checkbox_agreement)).setChecked(true);
        // the number belongs to an older account: the user is asked; "log in" opens the password panel
        ConfirmAccountActivity confirm = smsLoginAsks(login);
        // The confirm page shows the phone number as the user name of the older account.
        assertEquals("13800000001", ((TextView) confirm.findViewById(R.id.tv_user_name)).getText().toString());
        confirm.findViewById(R.id.btn_login).performClick();
        // Robolectric does not pass results between activities built separately, so the confirm
        // page's result is handed to the login page by hand.
        shadowOf(login).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        // The "log in" choice leaves the login page on its password panel.
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_ed_password).getVisibility());
        // "register" signs in by the SMS code
        login.findViewById(R.id.tv_verify_code).performClick();
        // Back on the SMS panel the number is typed again before the next SMS login.
        type(login, R.id.sl_etPhoneNum, "13800000001");
        confirm = smsLoginAsks(login);
        // The request intent is kept so the result can be paired with it after the click.
        Intent ask = confirm.getIntent();
        confirm.findViewById(R.id.btn_register).performClick();
        // Right after the register click, the static loginStarted flag is still false.
        assertFalse(CcmLoginActivity.loginStarted);
        shadowOf(login).receiveResult(ask, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        // The refresh listener receives code 0 once the SMS login completes, and the login page
        // then finishes.
        await(() -> refreshed[0] == 0);
        assertTrue(login.isFinishing());
    }

    @Test
    public void secondPageAndLoginTypeReturnToTheFirstPage() throws Exception {
        String[] result = route("nt://credit-sdk-user/login?hasThird=false", null);
        // The intent the route started is taken rather than built, so an extra can be added before
        // the page is created.
        Intent intent = shadowOf(host).getNextStartedActivity();
        // a username login type opens the page on its password panel
        intent.putExtra("extra_login_type", 1);
        // Login type 1 in extra_login_type opens the page on its password panel.
        CcmLoginActivity login = Robolectric.buildActivity(CcmLoginActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_ed_password).getVisibility());
        // The second page is started for a result. Its intent is read back to build that page and
        // later to deliver the result.
        login.openSecondLoginActivity();
        Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
        CcmLoginSecondActivity second = Robolectric.buildActivity(CcmLoginSecondActivity.class, open).setup().get();
        assertEquals(View.GONE, second.findViewById(R.id.pl_ll_thirdlogin).getVisibility());
        second.findViewById(R.id.jz_btn_login).performClick();
        // Submitting with an empty account only shows the account toast.
        assertEquals(second.getString(R.string.clr_account), ShadowToast.getTextOfLatestToast());
        type(second, R.id.jz_etAccount, "lisi2");
        type(second, R.id.jz_etPassword, "abc123");
        ((CheckBox) second.findViewById(R.id.pl_checkbox_agreement)).setChecked(true);
        second.findViewById(R.id.jz_btn_login).performClick();
        await(second::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        // The OK result is delivered by hand. The first page then answers success, and the session
        // holds lisi2.
        shadowOf(login).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals("{\"status\": \"success\"}", result[0]);
        assertEquals("lisi2", SessionManager.getInstance().getUserInfo().getUserName());
    }

    @Test
    public void bindPhoneSendsTheCodeBindsAndSkips() throws Exception {
        // Signs in through the username route with a JSON body, so the bind pages have a session
        // to work with.
        String[] signIn = route("nt://sdk-user/loginWithUsernameAndPassword",
                "{\"username\":\"lisi\",\"password\":\"abc123\"}");
        await(() -> signIn[0] != null);
        // isShowSkip=true shows the skip button and hides back. Skip finishes the page at once.
        route("nt://credit-sdk-user/gotoBindPhoneNum?isShowSkip=true", null);
        CcmCreditCardBindPhoneActivity skipped = next(host, CcmCreditCardBindPhoneActivity.class);
        assertEquals(View.GONE, skipped.findViewById(R.id.back).getVisibility());
        skipped.findViewById(R.id.skip).performClick();
        assertTrue(skipped.isFinishing());
        // Without the flag the skip button is hidden.
        route("nt://credit-sdk-user/gotoBindPhoneNum", null);
        CcmCreditCardBindPhoneActivity bind = next(host, CcmCreditCardBindPhoneActivity.class);
        assertEquals(View.GONE, bind.findViewById(R.id.skip).getVisibility());
        // A seven-digit number is rejected with the phone-number error toast before any request is
        // sent.
        type(bind, R.id.sl_etPhoneNum, "1391111");
        bind.findViewById(R.id.tv_send_verifycode1).performClick();
        assertEquals(bind.getString(R.string.jz_lr_phonenum_error), ShadowToast.getTextOfLatestToast());
        type(bind, R.id.sl_etPhoneNum, "13911112222");
        bind.findViewById(R.id.tv_send_verifycode1).performClick();
        // Waits until the server has stored a code for the eleven-digit number, then types that
        // code.
        await(() -> UserService.smsCode("13911112222") != null);
        type(bind, R.id.sl_etVerifyCode, UserService.smsCode("13911112222"));
        ((CheckBox) bind.findViewById(R.id.pl_checkbox_agreement)).setChecked(true);
        bind.findViewById(R.id.btn_confirm).performClick();
        await(bind::isFinishing);
        // The exact success toast text shown after binding is checked.
        assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast());

        // the other bind page (after a third-party login): leaving it unbound signs out
        org.robolectric.android.controller.ActivityController<CcmBindPhoneActivity> page =
                Robolectric.buildActivity(CcmBindPhoneActivity.class, new Intent(app, CcmBindPhoneActivity.class)).setup();
        // The controller is kept so the page can be driven through pause, stop and destroy below.
        CcmBindPhoneActivity phone = page.get();
        type(phone, R.id.sl_etPhoneNum, "13933334444");
        phone.findViewById(R.id.tv_send_verifycode).performClick();
        await(() -> UserService.smsCode("13933334444") != null);
        // Sending a code on this page still leaves the user signed in.
        assertTrue(SessionManager.getInstance().isLoggedIn());
        phone.findViewById(R.id.back).performClick();
        assertTrue(phone.isFinishing());
        // After the page is destroyed while the phone is still unbound, the test waits for the
        // session to end.
        page.pause().stop().destroy();
        await(() -> !SessionManager.getInstance().isLoggedIn());
    }

    /**
     * Types the number's current code and submits, then takes each started-for-result intent until
     * it finds ConfirmAccountActivity, and builds that page. Screens started earlier are still
     * queued, so each turn waits for the next intent.
     */
    private static ConfirmAccountActivity smsLoginAsks(CcmLoginActivity login) throws Exception {
        type(login, R.id.sl_etVerifyCode, UserService.smsCode("13800000001"));
        login.findViewById(R.id.jz_btn_login).performClick();
        Intent ask;
        do { // (the screens started before are listed too)
            await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
            ask = shadowOf(login).getNextStartedActivityForResult().intent;
        } while (!ConfirmAccountActivity.class.getName().equals(ask.getComponent().getClassName()));
        return Robolectric.buildActivity(ConfirmAccountActivity.class, ask).setup().get();
    }

    private String[] route(String url, String json) {
        // out[0] receives String.valueOf of the done object and out[1] the error message. Both
        // stay null until the router answers, so callers poll them.
        final String[] out = new String[2];
        NeutronBundle bundle = BundleFactory.getInstance().createBundle(url);
        bundle.setActivity(host);
        // A body is set only when one is given, as the username-and-password route takes its
        // credentials from it.
        if (json != null) {
            bundle.setJson(json);
        }
        bundle.setCallBack(new NeutronCallBack() {
            @Override
            public void onDone(Object o) {
                out[0] = String.valueOf(o);
            }

            @Override
            public void onError(Error error) {
                out[1] = error.getMessage();
            }
        });
        NeutronRouter.getInstance().dispatch2(bundle);
        return out;
    }

    /**
     * Reads the newest started intent from an activity's shadow or from the application's. It
     * asserts that the intent targets the given class and builds the screen through setup, that is
     * create, start and resume.
     */
    private static <T extends Activity> T next(android.content.Context from, Class<T> type) {
        Intent intent = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf((Application) from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass is not found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Runs the main looper until the condition holds (the server answers on other threads); the
     * clock moves a frame each turn, as a started screen holds the queue until its next frame.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        // Gives up after 15 seconds of wall-clock time. Each turn idles 20 ms of looper time and
        // then sleeps 20 ms, so a condition that is already true still costs one idle.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop with the test failing.
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
