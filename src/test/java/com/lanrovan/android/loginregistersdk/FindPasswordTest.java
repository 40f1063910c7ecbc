/*
 * Walks the password-recovery screens under Robolectric. The phone flow goes from the way chooser
 * through code request, code check and new password, and is also tried with a wrong code and an
 * unknown number. The mail flow is tried with an unknown address and a known one. Each step clicks
 * a view, then uses await until the answer has either started the next screen or re-enabled the
 * input, and builds any new screen with next(). UserService is read for the issued code and for
 * the stored password digest and mail record.
 */
package com.lanrovan.android.loginregistersdk;

import static com.lanrovan.android.loginregistersdk.LoginTestHost.await;
import static com.lanrovan.android.loginregistersdk.LoginTestHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrovan.android.loginregistersdk.activity.LrChooseFindPwdWayActivity;
import com.lanrovan.android.loginregistersdk.activity.LrEmailVerifySucActivity;
import com.lanrovan.android.loginregistersdk.activity.LrFindPwdByEmailActivity;
import com.lanrovan.android.loginregistersdk.activity.LrFindPwdByPhoneActivity;
import com.lanrovan.android.loginregistersdk.activity.LrSetPwdActivity;
import com.lanrovan.android.loginregistersdk.activity.LrVerifyPhoneActivity;
import com.lanrovan.android.loginregistersdk.e.Md5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import userservice.UserService;

/** Job 4: find the password by phone (code, verify, new password) and by mail. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    @Before
    public void setUp() {
        LoginTestHost.start();
    }

    @Test
    public void resetsThePasswordByPhone() {
        LrChooseFindPwdWayActivity way = Robolectric.buildActivity(LrChooseFindPwdWayActivity.class).setup().get();
        way.findViewById(R.id.findByPhoneLayout).performClick();
        final LrFindPwdByPhoneActivity byPhone = next(way, LrFindPwdByPhoneActivity.class);

        ((EditText) byPhone.findViewById(R.id.etPhone)).setText("13800000001");
        byPhone.findViewById(R.id.tvGetValidateCode).performClick();
        // The code request is asynchronous. A started intent means the answer came and the verify
        // screen was opened.
        await(() -> shadowOf(byPhone).peekNextStartedActivity() != null);
        final LrVerifyPhoneActivity verify = next(byPhone, LrVerifyPhoneActivity.class);

        ((EditText) verify.findViewById(R.id.etVerifyCode)).setText(UserService.smsCode("13800000001"));
        verify.findViewById(R.id.tvVerifyBtn).performClick();
        await(() -> shadowOf(verify).peekNextStartedActivity() != null);
        final LrSetPwdActivity setPwd = next(verify, LrSetPwdActivity.class);
        // The title shows that the set-password screen opened for a reset.
        assertEquals(setPwd.getString(R.string.lr_reset_pwd), setPwd.getTitle().toString());

        ((EditText) setPwd.findViewById(R.id.lr_edt_pwd)).setText("newpass1");
        setPwd.findViewById(R.id.lr_btn_ok).performClick();
        await(setPwd::isFinishing);
        // The screen finishes with RESULT_OK for whatever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(setPwd).getResultCode());
        assertTrue(ShadowToast.showedToast(setPwd.getString(R.string.lr_reset_pwd_success)));
        // the same digest the password login sends
        assertEquals(Md5Utils.md5("newpass1").toLowerCase(), UserService.passwordMd5("zhangsan"));
    }

    @Test
    public void aWrongCodeIsRefusedAndTheInputUnlocked() {
        LrFindPwdByPhoneActivity byPhone = Robolectric.buildActivity(LrFindPwdByPhoneActivity.class).setup().get();
        ((EditText) byPhone.findViewById(R.id.etPhone)).setText("13800000001");
        byPhone.findViewById(R.id.tvGetValidateCode).performClick();
        await(() -> shadowOf(byPhone).peekNextStartedActivity() != null);
        final LrVerifyPhoneActivity verify = next(byPhone, LrVerifyPhoneActivity.class);

        ((EditText) verify.findViewById(R.id.etVerifyCode)).setText("12345");
        // A code of five digits gets the invalid-code toast right after the click, with no await.
        verify.findViewById(R.id.tvVerifyBtn).performClick();
        assertTrue(ShadowToast.showedToast(verify.getString(R.string.lr_validateCode_invalid)));

        // Picks a six-digit code that surely differs from the issued one: 000000, or 111111 if
        // 000000 happens to be the real code.
        String wrong = "000000".equals(UserService.smsCode("13800000001")) ? "111111" : "000000";
        ((EditText) verify.findViewById(R.id.etVerifyCode)).setText(wrong);
        verify.findViewById(R.id.tvVerifyBtn).performClick();
        // The field is locked while the check runs and is enabled again when the refusal comes
        // back, which is what the wait looks for.
        await(() -> verify.findViewById(R.id.etVerifyCode).isEnabled());
        assertTrue(ShadowToast.showedToast("验证码错误"));
        // The refusal started no screen.
        assertEquals(null, shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void anUnknownNumberGetsNoCode() {
        final LrFindPwdByPhoneActivity byPhone = Robolectric.buildActivity(LrFindPwdByPhoneActivity.class).setup().get();
        ((EditText) byPhone.findViewById(R.id.etPhone)).setText("13900000009");
        byPhone.findViewById(R.id.tvGetValidateCode).performClick();
        // No screen opens on a refusal, so the phone field being enabled again marks the answer.
        await(() -> byPhone.findViewById(R.id.etPhone).isEnabled());
        assertTrue(ShadowToast.showedToast("该手机号未注册"));
        // The service recorded no code for the unregistered number.
        assertEquals(null, UserService.smsCode("13900000009"));
    }

    @Test
    public void sendsTheResetMail() {
        LrChooseFindPwdWayActivity way = Robolectric.buildActivity(LrChooseFindPwdWayActivity.class).setup().get();
        way.findViewById(R.id.findByEmailLayout).performClick();
        final LrFindPwdByEmailActivity byMail = next(way, LrFindPwdByEmailActivity.class);

        ((EditText) byMail.findViewById(R.id.etEmail)).setText("nobody@mail.example");
        byMail.findViewById(R.id.tvConfirmBtn).performClick();
        // For the unregistered address, the re-enabled field again marks the answer.
        await(() -> byMail.findViewById(R.id.etEmail).isEnabled());
        assertTrue(ShadowToast.showedToast("该邮箱未注册"));

        ((EditText) byMail.findViewById(R.id.etEmail)).setText("zhangsan@mail.example");
        byMail.findViewById(R.id.tvConfirmBtn).performClick();
        await(() -> shadowOf(byMail).peekNextStartedActivity() != null);
        LrEmailVerifySucActivity sent = next(byMail, LrEmailVerifySucActivity.class);
        // The service recorded a mail to the registered address.
        assertTrue(UserService.mailSent("zhangsan@mail.example"));
        // The confirmation text is the lr_email_sent string formatted with the address.
        assertEquals(sent.getString(R.string.lr_email_sent, "zhangsan@mail.example"),
                ((TextView) sent.findViewById(R.id.tvEmailSent)).getText().toString());
        sent.findViewById(R.id.tvGotIt).performClick();
        // The got-it button closes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(sent).getResultCode());
    }
}
