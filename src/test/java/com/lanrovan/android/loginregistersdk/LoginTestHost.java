package com.lanrovan.android.loginregistersdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanrovan.android.loginregistersdk.model.UserAccount;
import com.lanrovan.android.loginregistersdk.model.UsersResponse;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import com.android.volley.Response;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** What the tests of the login SDK share: the app started (LoanApplication loads LoginModule) against the sign-in service stand-in. */
public final class LoginTestHost {

    public static Application start() {
        // the app's users are in China: phone numbers are formatted the Chinese way
        Locale.setDefault(Locale.CHINA);
        StubServer.start();
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds (network answers come on it), a frame (16 ms)
     * at a time: a view that asked for a layout holds the looper's other messages until the next frame.
     */
    public static void await(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** Signs the account in as the app does after a password login. */
    public static UserAccount signIn(String account, String password) {
        final UserAccount[] result = new UserAccount[1];
        LoginApi.loginByPassword(account, com.lanrovan.android.loginregistersdk.e.Md5Utils.md5(password), null, null,
                new Response.Listener<UsersResponse>() {
                    @Override
                    public void onResponse(UsersResponse response) {
                        result[0] = response.users.get(0);
                    }
                }, new WacErrorListener() {
                    @Override
                    public void onErrorResponse(WacError error) {
                        throw new AssertionError(error.getMessage());
                    }
                });
        await(() -> result[0] != null);
        SessionManager.getInstance().setUserInfo(new WacUserInfo(result[0], LoginType.NORMAL));
        return result[0];
    }

    /** The activity the given one started last, built and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " but got " + intent);
        }
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }
}
