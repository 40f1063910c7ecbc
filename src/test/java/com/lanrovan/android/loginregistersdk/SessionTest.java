package com.lanrovan.android.loginregistersdk;

import static com.lanrovan.android.loginregistersdk.LoginTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.volley.Response;
import com.lanrovan.android.loginregistersdk.activity.LrLoginActivity;
import com.lanrovan.android.loginregistersdk.activity.LrTranseMiddlewareActivity;
import com.lanrovan.android.loginregistersdk.model.AvatarResponse;
import com.lanrovan.android.loginregistersdk.model.TokenResponse;
import com.lanrovan.android.loginregistersdk.request.AuthErrorListener;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.request.LoginResponse;
import com.lanrovan.lib.link.InterceptResult;
import com.lanrovan.lib.link.LinkRouter;
import com.lanrovan.lib.link.result.ObservableResult;
import com.lanrovan.lib.wacvolley.toolbox.WacError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import userservice.UserService;

/**
 * Job 5 and 9: the session SdkManager's LoginModule keeps: get://refreshToken renews the tokens and
 * their expiry, a 5004 answer opens the login again, the lanrovan:// links open the login; and
 * the saved user keeps its nickname and login type.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private Application app;

    @Before
    public void setUp() {
        app = LoginTestHost.start();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void refreshTokenLinkRenewsTokensAndExpiry() {
        LoginTestHost.signIn("zhangsan", "abc123");
        String oldToken = SessionManager.getInstance().getAccessToken();
        // the expiry known so far is long past
        TokenResponse stale = new TokenResponse();
        stale.token = oldToken;
        stale.refreshToken = SessionManager.getInstance().getRefreshToken();
        // The new expiry is later compared with System.currentTimeMillis, so starting from 1 shows
        // it was rewritten.
        stale.tokenExpire = 1;
        // Only the expiry changes; the tokens stay the current ones.
        SessionManager.getInstance().updateAccountInfo(stale);

        // The link is intercepted and returns an Observable in its data rather than starting a
        // screen.
        InterceptResult result = LinkRouter.open(app, "get://refreshToken", null);
        assertTrue(result.intercepted);
        final List<String> events = new ArrayList<>();
        ((Observable<LoginResponse>) ((ObservableResult) result.data).observable).subscribe(new Subscriber<LoginResponse>() {
            @Override public void onCompleted() { events.add("completed"); }
            @Override public void onError(Throwable e) { events.add("error " + e.getMessage()); }
            @Override public void onNext(LoginResponse response) { events.add("next " + response.code); }
        });
        // Stops on completion or on a first error, so a failing refresh ends the wait too instead
        // of timing out.
        await(() -> events.contains("completed") || !events.isEmpty() && events.get(0).startsWith("error"));

        // Exactly one response, with code 0, followed by completion.
        assertEquals("[next 0, completed]", events.toString());
        assertNotEquals(oldToken, SessionManager.getInstance().getAccessToken());
        assertTrue(SessionManager.getInstance().getUserInfo().tokenExpire > System.currentTimeMillis());
    }

    @Test
    public void anUnknownSessionOpensTheLoginAgain() {
        LoginTestHost.signIn("zhangsan", "abc123");
        // After the reset, the avatar request below comes back as an error with code 5004.
        UserService.reset(); // the server no longer knows the session
        // Earlier starts are dropped, so the next one read is the login.
        shadowOf(app).clearNextStartedActivities();
        final WacError[] error = new WacError[1];
        // Any response fails the test; only the error listener may be called.
        LoginApi.getAvatarPath(new Response.Listener<AvatarResponse>() {
            @Override
            public void onResponse(AvatarResponse response) {
                throw new AssertionError("answered");
            }
        }, new AuthErrorListener() {
            @Override
            public void onRequestError(WacError wacError) {
                error[0] = wacError;
            }
        });
        await(() -> error[0] != null);
        assertEquals(5004, error[0].getErrCode());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LrTranseMiddlewareActivity.class.getName(), login.getComponent().getClassName());
        // The login is started from the application, not from an activity, so it carries NEW_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void loginLinksOpenTheLogin() {
        for (String link : new String[] {"lanrovan://login", "lanrovan://re-login"}) {
            // Cleared on each turn, so the intent read belongs to this link.
            shadowOf(app).clearNextStartedActivities();
            assertTrue(LinkRouter.open(app, link, null).intercepted);
            Intent login = shadowOf(app).getNextStartedActivity();
            assertNotNull(link, login);
            assertEquals(LrTranseMiddlewareActivity.class.getName(), login.getComponent().getClassName());
            // the middleware opens nt://sdk-user/login, the login screen
            LrTranseMiddlewareActivity middle = Robolectric.buildActivity(LrTranseMiddlewareActivity.class, login).setup().get();
            // The middleware starts the login asynchronously, so its start is awaited.
            await(() -> shadowOf(middle).peekNextStartedActivity() != null);
            assertEquals(LrLoginActivity.class.getName(), shadowOf(middle).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theSavedUserKeepsNicknameAndLoginType() {
        LoginTestHost.signIn("zhangsan", "abc123");
        // Replaces the user with one of login type QQ, built from the signed-in account's fields.
        SessionManager.getInstance().setUserInfo(new WacUserInfo(signedInAccount(), LoginType.QQ));
        SessionManager.getInstance().getUserInfo().setNickName("小张");
        // The stored copy is not updated at once, so the loop waits until it has the nickname.
        await(() -> {
            WacUserInfo saved = WacUserInfo.load();
            return saved != null && "小张".equals(saved.getNickName());
        });
        WacUserInfo saved = WacUserInfo.load();
        // The stored copy keeps QQ rather than the type the password sign-in set.
        assertEquals(LoginType.QQ, saved.getLoginType());
        assertEquals("zhangsan", saved.getUserName());
        assertEquals(LoginType.QQ, SessionManager.getInstance().getUserInfo().getLoginType());
    }

    /**
     * Copies the name, uuid, uid and both tokens of the session's user into a new UserAccount.
     */
    private static com.lanrovan.android.loginregistersdk.model.UserAccount signedInAccount() {
        WacUserInfo user = SessionManager.getInstance().getUserInfo();
        com.lanrovan.android.loginregistersdk.model.UserAccount account = new com.lanrovan.android.loginregistersdk.model.UserAccount();
        account.account = user.getUserName();
        account.userId = user.getUuid();
        account.uid = user.getUid();
        account.token = user.token;
        account.refreshToken = user.refreshToken;
        return account;
    }
}
