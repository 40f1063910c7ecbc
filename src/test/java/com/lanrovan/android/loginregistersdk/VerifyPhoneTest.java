/*
 * Drives the login SDK's verify and register screens under Robolectric and reads the SMS and
 * captcha codes the server issued through UserService. The first test sends a code through
 * LoginApi and then opens the verify screen directly. It moves the main looper's clock to run the
 * resend countdown and answers the captcha popup. The second test walks the register, verify and
 * set-password screens in turn. It hands each activity result back by hand, set-password to verify
 * to register, so the session is only checked once that chain has unwound.
 */
package com.lanrovan.android.loginregistersdk;

import static com.lanrovan.android.loginregistersdk.LoginTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.lanrovan.android.loginregistersdk.activity.LrRegisterActivity;
import com.lanrovan.android.loginregistersdk.activity.LrSetPwdActivity;
import com.lanrovan.android.loginregistersdk.activity.LrVerifyPhoneActivity;
import com.lanrovan.android.loginregistersdk.model.BaseResponse;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import userservice.UserService;

/**
 * Jobs 2 and 3: the verify screen's 60 s resend countdown and the image captcha the server asks
 * for on a resend; register: phone, SMS code, verify, password, logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneTest {

    /**
     * One number serves both tests; the verify screen shows it grouped 3-4-4, as "139 0000 0001".
     */
    private static final String MOB = "13900000001";

    @Before
    public void setUp() {
        LoginTestHost.start();
    }

    /** The register screen's first request: the code goes out at once. */
    private void sendFirstCode() {
        // A one-element array lets the anonymous listener set a flag that this method reads, which
        // a plain local could not.
        final boolean[] sent = new boolean[1];
        // This is sent with false and no captcha values, as the register screen's first request;
        // the test below expects the captcha only on a resend of the same number.
        LoginApi.sendVerCode(false, null, MOB, null, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                sent[0] = true;
            }
        }, new WacErrorListener() {
            @Override
            public void onErrorResponse(WacError error) {
                // Any error fails the test at once with the server's message, instead of leaving
                // the flag unset.
                throw new AssertionError(error.getMessage());
            }
        });
        // Returns only after the success listener has run, so the code exists before the test
        // reads it with UserService.smsCode.
        await(() -> sent[0]);
    }

    private LrVerifyPhoneActivity openVerify() {
        // The verify screen reads the number from this extra, so the key must match the one the
        // activity uses.
        Intent intent = new Intent().putExtra("extra-key-phoneNum", MOB);
        // setup() runs the activity through create, start and resume before get() returns it.
        return Robolectric.buildActivity(LrVerifyPhoneActivity.class, intent).setup().get();
    }

    @Test
    public void resendWaitsSixtySecondsThenAsksForTheCaptcha() {
        sendFirstCode();
        // Kept to show later that a wrong captcha entry sends no new SMS code.
        String firstCode = UserService.smsCode(MOB);
        final LrVerifyPhoneActivity verify = openVerify();
        TextView retry = (TextView) verify.findViewById(R.id.tvRetryBtn);
        assertEquals("139 0000 0001", ((TextView) verify.findViewById(R.id.tvPhoneNum)).getText().toString());

        // Moves the main looper's clock 1.1 s: the button is still disabled and its label has
        // counted down to the 58-second text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(retry.isEnabled());
        assertEquals("58秒后重发", retry.getText().toString());
        // Another 60 s takes the clock past the end of the countdown, which enables the button
        // again with the retry text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(retry.isEnabled());
        assertEquals(verify.getString(R.string.lr_retry_str), retry.getText().toString());

        // A resend for the same number: the server wants the image captcha first.
        retry.performClick();
        // The click disables the button at once, before any server answer arrives.
        assertFalse(retry.isEnabled());
        // The captcha is asked for in a popup, so this waits until Robolectric has recorded one.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View captcha = popup.getContentView();
        // The image view turns visible only after the server has answered; entering a code before
        // then would test nothing.
        await(() -> captcha.findViewById(R.id.lr_verify_image).getVisibility() == View.VISIBLE);

        ((EditText) captcha.findViewById(R.id.lr_image_verify_text)).setText("xxxx");
        // A wrong entry brings the toast asking for the image code, and the stored SMS code stays
        // the first one.
        captcha.findViewById(R.id.lr_image_verify_ok).performClick();
        await(() -> ShadowToast.showedToast("请输入图片验证码"));
        assertEquals(firstCode, UserService.smsCode(MOB));

        ((EditText) captcha.findViewById(R.id.lr_image_verify_text)).setText(UserService.lastCaptchaCode());
        // With the code UserService last issued, the popup closes, the send-success toast shows,
        // and the countdown starts over, so the button stays disabled.
        captcha.findViewById(R.id.lr_image_verify_ok).performClick();
        await(() -> !popup.isShowing());
        assertTrue(ShadowToast.showedToast(verify.getString(R.string.lr_validateCode_send_success)));
        // Comparing with null only checks that a code exists; it may equal the first one.
        assertNotEquals(null, UserService.smsCode(MOB));
        assertFalse(retry.isEnabled());
    }

    @Test
    public void registersANewNumberAndLogsIn() {
        // false for the from-login extra opens register on its own.
        Intent start = new Intent().putExtra("extra-key-is-from-login", false);
        LrRegisterActivity register = Robolectric.buildActivity(LrRegisterActivity.class, start).setup().get();
        TextView protocol = (TextView) register.findViewById(R.id.tvUseProtocol);
        // Waits until the protocol label's initial text has been replaced before ticking the
        // agreement box.
        await(() -> !"我已同意".equals(protocol.getText().toString()));
        ((CheckBox) register.findViewById(R.id.cbAgreeProtocol)).setChecked(true);
        ((EditText) register.findViewById(R.id.lr_edt_phoneNum)).setText(MOB);
        // With the box ticked and the number entered, the get-code button leads to the verify
        // screen being started.
        register.findViewById(R.id.tvGetValidateCode).performClick();
        await(() -> shadowOf(register).peekNextStartedActivity() != null);
        // Kept so that verify's result can later be delivered to register against this intent.
        Intent toVerify = shadowOf(register).peekNextStartedActivity();
        final LrVerifyPhoneActivity verify = LoginTestHost.next(register, LrVerifyPhoneActivity.class);

        ((EditText) verify.findViewById(R.id.etVerifyCode)).setText(UserService.smsCode(MOB));
        // Enters the SMS code the server issued; the verify button then starts set-password.
        verify.findViewById(R.id.tvVerifyBtn).performClick();
        await(() -> shadowOf(verify).peekNextStartedActivity() != null);
        Intent toSetPwd = shadowOf(verify).peekNextStartedActivity();
        final LrSetPwdActivity setPwd = LoginTestHost.next(verify, LrSetPwdActivity.class);
        // The by-registration label is visible because set-password was reached from register.
        assertEquals(View.VISIBLE, setPwd.findViewById(R.id.tvSetPwdByReg).getVisibility());

        ((EditText) setPwd.findViewById(R.id.lr_edt_pwd)).setText("12");
        // A two-character password is refused with the format toast at once, so no await is needed
        // before the check.
        setPwd.findViewById(R.id.lr_btn_ok).performClick();
        assertTrue(ShadowToast.showedToast(setPwd.getString(R.string.lr_pwd_format_invalid_format)));

        ((EditText) setPwd.findViewById(R.id.lr_edt_pwd)).setText("abc123");
        setPwd.findViewById(R.id.lr_btn_ok).performClick();
        // A valid password registers the account, and the screen finishes.
        await(setPwd::isFinishing);
        assertTrue(ShadowToast.showedToast(setPwd.getString(R.string.lr_register_success)));

        // Robolectric does not deliver results itself: set-password's result is given to verify,
        // which then finishes.
        shadowOf(verify).receiveResult(toSetPwd, shadowOf(setPwd).getResultCode(), shadowOf(setPwd).getResultIntent());
        assertTrue(verify.isFinishing());
        // Verify's result then goes to register; the session is checked only after register
        // finishes.
        shadowOf(register).receiveResult(toVerify, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        await(register::isFinishing);
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals(MOB, SessionManager.getInstance().getUserInfo().getMobNum());
        assertEquals(LoginType.REGISTER, SessionManager.getInstance().getUserInfo().getLoginType());
    }
}
