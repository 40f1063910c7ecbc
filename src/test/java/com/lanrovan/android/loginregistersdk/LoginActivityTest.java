/*
 * Tests LrLoginActivity under Robolectric. It covers the empty-field checks and the captcha row
 * that appears after a wrong password. It also covers the captcha-solved login and what that login
 * saves, the agreement dialog after recreation, and a phone number shared by two accounts, which
 * goes through LrChooseAccountActivity. setUp builds a fresh login screen for each test. submit()
 * fills only the account and password fields and taps login, so the checkbox and captcha field
 * keep whatever the test set. Asynchronous answers are awaited. A started chooser gets its result
 * back through receiveResult.
 */
package com.lanrovan.android.loginregistersdk;

import static com.lanrovan.android.loginregistersdk.LoginTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovan.android.loginregistersdk.activity.LrChooseAccountActivity;
import com.lanrovan.android.loginregistersdk.activity.LrLoginActivity;
import com.lanrovan.android.loginregistersdk.e.AccountHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import userservice.UserService;

/** Jobs 1 and 5: password login on LrLoginActivity, its error paths and captcha, and the account chooser. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LrLoginActivity login;

    @Before
    public void setUp() {
        LoginTestHost.start();
        login = Robolectric.buildActivity(LrLoginActivity.class).setup().get();
    }

    private void submit(String account, String pwd) {
        ((EditText) login.findViewById(R.id.etAccount)).setText(account);
        ((EditText) login.findViewById(R.id.etPwd)).setText(pwd);
        login.findViewById(R.id.tvLoginBtn).performClick();
    }

    @Test
    public void passwordLoginWithCaptchaAfterAWrongPassword() {
        submit("", "");
        assertTrue(ShadowToast.showedToast(login.getString(R.string.lr_empty_account)));
        submit("zhangsan", "");
        assertTrue(ShadowToast.showedToast(login.getString(R.string.lr_empty_pwd)));
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);

        // With the checkbox ticked, a wrong password makes the captcha row visible, and the wait
        // looks for that.
        submit("zhangsan", "wrong1");
        await(() -> login.findViewById(R.id.rl_codes).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.showedToast("用户名或密码错误"));

        ((EditText) login.findViewById(R.id.etCodes)).setText(UserService.lastCaptchaCode());
        // The captcha field holds the code the service issued last, so this try logs in.
        submit("zhangsan", "abc123");
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(SessionManager.getInstance().isLoggedIn());
        WacUserInfo saved = WacUserInfo.load();
        assertEquals("zhangsan", saved.getUserName());
        // The stored user carries the session's current access token.
        assertEquals(SessionManager.getInstance().getAccessToken(), saved.token);
        assertTrue(AccountHistory.loadAccounts().contains("zhangsan"));
    }

    @Test
    public void theAgreementDialogOfAThirdUncheckedTryClosesWhenTheScreenIsRecreated() {
        ActivityController<LrLoginActivity> controller = Robolectric.buildActivity(LrLoginActivity.class).setup();
        login = controller.get();
        TextView protocol = (TextView) login.findViewById(R.id.tvProtocol);
        String unanswered = protocol.getText().toString();
        // The wait lasts until the protocol text differs from its first value, before any login is
        // tried.
        await(() -> !unanswered.equals(protocol.getText().toString()));
        // Three tries with the checkbox never ticked, after which the agreement dialog is
        // expected.
        for (int i = 0; i < 3; i++) {
            submit("zhangsan", "abc123");
        }
        // Pending fragment transactions are run so the dialog is showing before it is read.
        login.getFragmentManager().executePendingTransactions();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        assertEquals("同意", agreement.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        Bundle state = new Bundle();
        // Saving state, then pausing, stopping and destroying, followed by a new build from the
        // same Bundle, acts as a recreation of the screen.
        controller.saveInstanceState(state).pause().stop().destroy();
        LrLoginActivity recreated = Robolectric.buildActivity(LrLoginActivity.class).setup(state).get();
        recreated.getFragmentManager().executePendingTransactions();
        // The new screen restores no fragment tagged dialog, and the old dialog is no longer
        // showing.
        assertNull(recreated.getFragmentManager().findFragmentByTag("dialog"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPhoneOfTwoAccountsLogsInTheChosenOne() {
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        // Taken before the submit, this is the lower bound for the shown login time; a later now()
        // gives the upper bound.
        String before = now();
        submit("13800000002", "abc123");
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent started = shadowOf(login).getNextStartedActivity();
        // The chooser is built from the login's own started intent, which is kept so the result
        // can be routed back to it.
        LrChooseAccountActivity chooser = Robolectric.buildActivity(LrChooseAccountActivity.class, started).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.lvAccount);
        assertEquals(2, list.getAdapter().getCount());
        // the row is one the list reuses, as it does on scrolling
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        // the last login shown is the time of this sign-in
        String shown = ((TextView) row.findViewById(R.id.tvLastLoginTime)).getText().toString();
        // The time is the tail of the shown text, as long as a formatted now(), since the row may
        // put other text before it.
        String time = shown.substring(shown.length() - before.length());
        // With the fixed-width yyyy-MM-dd HH:mm:ss format, string order is time order, so
        // compareTo bounds the time.
        assertTrue(shown, time.compareTo(before) >= 0 && time.compareTo(now()) <= 0);
        // Tapping the second row picks that account and finishes the chooser at once.
        row.performClick();
        assertTrue(chooser.isFinishing());

        // The choice goes back to the login, which signs in the picked account, lisi2.
        shadowOf(login).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        await(login::isFinishing);
        assertEquals("lisi2", SessionManager.getInstance().getUserInfo().getUserName());
    }

    private static String now() {
        // Must stay the same format as the row's time for the length and order checks to hold.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
