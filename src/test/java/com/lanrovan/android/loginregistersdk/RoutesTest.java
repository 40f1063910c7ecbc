package com.lanrovan.android.loginregistersdk;

import static com.lanrovan.android.loginregistersdk.LoginTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.lanrovan.android.loginregistersdk.activity.LrBindPhoneActivity;
import com.lanrovan.android.loginregistersdk.activity.LrRong360Activity;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import userservice.UserService;

/** Jobs 2, 5, 7 (Rong360 activation, bind phone) and 8: the nt://sdk-user/... routes as the app's NeutronRouter answers them. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    @Before
    public void setUp() {
        LoginTestHost.start();
    }

    /** The route's answer: onDone's value, or "error " and onError's message. */
    static String route(String url, String json) {
        // A one-slot array lets the anonymous callback write the answer; null means no answer has
        // come yet.
        final String[] answer = new String[1];
        NeutronRouter.getInstance().open(url, json, new NeutronCallBack<Object>() {
            @Override public void onDone(Object o) { answer[0] = String.valueOf(o); }
            // The error prefix lets callers spot failures with startsWith, or compare against the
            // whole message.
            @Override public void onError(Error e) { answer[0] = "error " + e.getMessage(); }
        });
        // open may answer later on the main looper, hence the wait.
        await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void smsLoginThenUserInfoAndLogout() throws Exception {
        String mob = "{\"mobNum\":\"13800000001\"}";
        // The first code request for the number answers success.
        assertEquals("success", new JSONObject(route("nt://sdk-user/getLoginSMSVercode", mob)).getString("status"));
        // a second code for the same number: the image captcha first
        JSONObject captcha = new JSONObject(route("nt://sdk-user/getLoginSMSVercode", mob));
        // The second request answers imgVercode, and its tips are what the image-code route takes.
        assertEquals("imgVercode", captcha.getString("status"));
        String image = route("nt://sdk-user/getImageVerifyCode", "{\"tips\":\"" + captcha.getString("tips") + "\"}");
        assertEquals("success", new JSONObject(image).getString("status"));

        // A wrong SMS code comes back through onError.
        assertTrue(route("nt://sdk-user/loginWithSMSVercode", "{\"mobNum\":\"13800000001\",\"smsVercode\":\"000\"}").startsWith("error"));
        String login = route("nt://sdk-user/loginWithSMSVercode",
                "{\"mobNum\":\"13800000001\",\"smsVercode\":\"" + UserService.smsCode("13800000001") + "\"}");
        assertEquals("success", new JSONObject(login).getString("status"));
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("zhangsan", SessionManager.getInstance().getUserInfo().getUserName());
        assertEquals(LoginType.SMS, SessionManager.getInstance().getUserInfo().getLoginType());
        assertTrue(route("nt://sdk-user/getuserinfo", null).contains("zhangsan"));
        assertEquals(11, new JSONObject(route("nt://sdk-user/getCurrentUserModel", null)).getInt("lastLoginMethod"));

        // Logout answers success and the session is no longer logged in.
        assertEquals("success", new JSONObject(route("nt://sdk-user/logout", null)).getString("status"));
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void passwordLoginAsksForTheCaptchaThenWhichAccountAndKeepsHistory() throws Exception {
        // A wrong password answers authFailed with tips, which the next try sends back together
        // with the solved captcha.
        String wrong = route("nt://sdk-user/loginWithUsernameAndPassword", "{\"username\":\"lisi\",\"password\":\"nope\"}");
        JSONObject failed = new JSONObject(wrong);
        assertEquals("authFailed", failed.getString("status"));
        assertFalse(SessionManager.getInstance().isLoggedIn());

        // after a wrong password the next try carries the solved image captcha
        String several = route("nt://sdk-user/loginWithUsernameAndPassword", "{\"username\":\"13800000002\",\"password\":\"abc123\",\"tips\":\""
                + failed.getString("tips") + "\",\"imgVercode\":\"" + UserService.lastCaptchaCode() + "\"}");
        JSONObject answer = new JSONObject(several);
        // The phone number belongs to two accounts, so the route lists both and answers
        // multipleUser instead of success.
        assertEquals("multipleUser", answer.getString("status"));
        assertEquals(2, answer.getJSONArray("users").length());

        // A login by user name needs no choice and answers success.
        String one = route("nt://sdk-user/loginWithUsernameAndPassword", "{\"username\":\"zhangsan\",\"password\":\"abc123\"}");
        assertEquals("success", new JSONObject(one).getString("status"));
        assertEquals("zhangsan", SessionManager.getInstance().getUserInfo().getUserName());
        // The logged-in account now appears in the history accounts.
        assertTrue(new JSONObject(route("nt://sdk-user/getHistoryAccounts", null)).getString("accounts").contains("zhangsan"));
    }

    @Test
    public void bindsAPhoneOnTheBindScreenOnlyWhenLoggedIn() {
        // Before any sign-in, both bind routes answer onError with the same message.
        String bind = "{\"mobNum\":\"13900000005\",\"vercode\":\"123456\"}";
        assertEquals("error 请先登录", route("nt://sdk-user/getSMSVercodeForBindMobileNumber", bind));
        assertEquals("error 请先登录", route("nt://sdk-user/bindMobileNumberWithVercode", bind));

        LoginTestHost.signIn("zhangsan", "abc123");
        LrBindPhoneActivity screen = Robolectric.buildActivity(LrBindPhoneActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etPhone)).setText("13900000005");
        // The code request is asynchronous; the wait ends once the service has recorded a code for
        // the number.
        screen.findViewById(R.id.btnCode).performClick();
        await(() -> UserService.smsCode("13900000005") != null);
        // The bind action is a menu view in the window's decor, so it is found there and clicked
        // twice.
        View bindMenu = screen.getWindow().getDecorView().findViewById(R.id.tvActionMenu);
        bindMenu.performClick();
        // Binding with no code typed is refused with a toast.
        assertTrue(ShadowToast.showedToast("请输出验证码"));
        ((EditText) screen.findViewById(R.id.etCode)).setText(UserService.smsCode("13900000005"));
        bindMenu.performClick();
        // The screen finishes after the bind, and the session's user then carries the number.
        await(screen::isFinishing);
        assertEquals("13900000005", SessionManager.getInstance().getUserInfo().getMobNum());
    }

    @Test
    public void twoRoutesAreNotSupported() {
        // These two routes answer onError with the same not-supported message.
        assertEquals("error Android暂不支持", route("nt://sdk-user/getSupportThirdMethods", null));
        assertEquals("error Android暂不支持", route("nt://sdk-user/updateCurrentUserModel", null));
    }

    @Test
    public void aNewNumberIsActivatedOnTheRong360Page() throws Exception {
        String mob = "13900000007";
        // A code is requested first, so that smsCode has one to return for the login below.
        route("nt://sdk-user/getLoginSMSVercode", "{\"mobNum\":\"" + mob + "\"}");
        // With activeR360=true, this SMS login answers activeR360 with tips instead of success.
        JSONObject answer = new JSONObject(route("nt://sdk-user/loginWithSMSVercode?activeR360=true",
                "{\"mobNum\":\"" + mob + "\",\"smsVercode\":\"" + UserService.smsCode(mob) + "\"}"));
        assertEquals("activeR360", answer.getString("status"));

        // A plain Activity hosts the route, so the page the route starts can be read from its
        // shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] done = new String[1];
        // The bundle carries the host activity, the tips from the login answer and the callback,
        // and is sent with dispatch.
        NeutronBundle bundle = BundleFactory.getInstance().createBundle("nt://sdk-user/activeR360");
        bundle.setActivity(host);
        bundle.setJson("{\"tips\":\"" + answer.getString("tips") + "\"}");
        bundle.setCallBack(new NeutronCallBack<Object>() {
            @Override public void onDone(Object o) { done[0] = String.valueOf(o); }
            @Override public void onError(Error e) { done[0] = "error"; }
        });
        NeutronRouter.getInstance().dispatch(bundle);
        // The route starts the Rong360 page from the host.
        LrRong360Activity page = LoginTestHost.next(host, LrRong360Activity.class);
        ((EditText) page.findViewById(R.id.lr_edt_identity)).setText("11010119900101123X");
        page.findViewById(R.id.lr_360btn_ok).performClick();
        await(page::isFinishing);
        // The route's answer contains the number, and the session's user now has that number.
        assertTrue(done[0], done[0].contains(mob));
        assertEquals(mob, SessionManager.getInstance().getUserInfo().getMobNum());
    }
}
