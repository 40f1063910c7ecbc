/*
 * Lets the user choose a password that either completes a registration or resets a forgotten
 * password, depending on isFindPassword(). The typed password is checked with Validator, hashed
 * with Md5Utils and sent through LoginApi with the "extra-key-tips" and "extra-key-mob" intent
 * extras. While a request is in flight the field and button are locked; an error unlocks them,
 * while success returns RESULT_OK (with the registered accounts when registering) and finishes. An
 * eye icon toggles between masked and plain display of the password.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.jalvotra.point.tracking.TrackingKey;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.request.ToastErrorListener;
import com.lanrovan.android.loginregistersdk.e.Md5Utils;
import com.lanrovan.android.loginregistersdk.e.Validator;
import com.lanrovan.android.loginregistersdk.model.BaseResponse;
import com.lanrovan.android.loginregistersdk.model.UsersResponse;
import com.lanrovan.android.loginregistersdk.widget.SimpleTextWatcher;
import com.lanrovan.lib.wacvolley.toolbox.WacError;

@TrackingKey(value = "LrSetPwdActivity")
public class LrSetPwdActivity extends BaseActionBarActivity {

    private EditText pwdInput;
    private TextView okButton;
    private ImageView eyeIcon;
    private boolean passwordVisible = false;
    /**
     * Set in hideActionBar and read in onCreate to hide the registration-only view, so
     * hideActionBar has to run before that read.
     */
    private boolean isResetMode;

    @Override
    protected void hideActionBar() {
        super.hideActionBar();
        // Caches the mode and, for a reset, replaces the title; in registration mode the inherited
        // title stays.
        isResetMode = isFindPassword();
        if (isResetMode)
            setTitle(R.string.lr_reset_pwd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lr_act_setpwd);

        eyeIcon = (ImageView) findViewById(R.id.iv_show_pwd);
        eyeIcon.setOnClickListener(this);

        pwdInput = (EditText) findViewById(R.id.lr_edt_pwd);
        pwdInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Only emptiness is checked while typing; the password format is checked on click.
                okButton.setEnabled(!TextUtils
                        .isEmpty(pwdInput.getText().toString().trim()));
            }
        });

        View tvSetPwdByRegView = findViewById(R.id.tvSetPwdByReg);
        // The registration-only view is hidden in reset mode.
        tvSetPwdByRegView.setVisibility(isResetMode ? View.GONE : View.VISIBLE);

        okButton = (TextView) findViewById(R.id.lr_btn_ok);
        okButton.setOnClickListener(this);
        // Disabled at start because the watcher only fires on edits.
        okButton.setEnabled(false);

    }

    /**
     * passwordVisible holds the state before this tap: when visible the text is masked and the
     * closed eye shown, otherwise it is revealed with the open eye, and the flag is flipped at the
     * end.
     */
    public void doPwdChange(View view) {
        if (passwordVisible) {
            pwdInput.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            view.setBackgroundResource(R.drawable.lr_ico_eyeclose);
        } else {
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            view.setBackgroundResource(R.drawable.lr_ico_eyeopen);
        }

        // make sure cursor always at end after changing transformation method
        pwdInput.setSelection(pwdInput.length());

        // Flipped after applying so the next tap does the opposite.
        passwordVisible = !passwordVisible;
    }

    /**
     * Passing true locks the field and button and hides the eye icon; passing false unlocks both
     * but leaves the icon hidden, and enables the button whatever the field holds.
     */
    private void setInputsEnabled(boolean registing) {
        pwdInput.setEnabled(!registing);
        okButton.setEnabled(!registing);
        if (registing) {
            eyeIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        int btnId = v.getId();
        if (btnId == R.id.iv_show_pwd) {
            doPwdChange(v);
        } else if (btnId == R.id.lr_btn_ok) {
            String pwd = pwdInput.getText().toString();
            // An invalid format only shows a toast and sends nothing; the untrimmed text is what
            // gets validated and hashed.
            if (!Validator.isValidPassword(pwd)) {
                LoginUtils
                        .showToastResId(R.string.lr_pwd_format_invalid_format);
                return;
            }

            if (isFindPassword()) {
                resetPassword(pwd);
            } else {
                registerAccount(pwd);
            }

        } else {
            super.onClick(v);
        }
    }

    public void registerAccount(String pwd) {
        String tips = getIntent().getStringExtra("extra-key-tips");
        String mob = getIntent().getStringExtra("extra-key-mob");
        // Only the MD5 hash of the password is passed to the API, not the plain text.
        LoginApi.submitRegisterResult(tips,
                Md5Utils.md5(pwd), mob,
                new Response.Listener<UsersResponse>() {

                    @Override
                    public void onResponse(UsersResponse response) {
                        // The response can arrive after the user has left, so nothing is shown or
                        // returned to a closing screen.
                        if (!isFinishing()) {

                            LoginUtils.showToastResId(R.string.lr_register_success);
                            // Accounts returned by the server go back to the caller under
                            // "extra-key-accounts".
                            Intent data = new Intent().putParcelableArrayListExtra(
                                    "extra-key-accounts",
                                    response.users);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }

                }, new ToastErrorListener() {

                    @Override
                    public void onErrorResponse(WacError error) {
                        if (!isFinishing()) {
                            // The error is reported and the form unlocked so the user can try
                            // again.
                            showError(error);
                            setInputsEnabled(false);
                        }
                    }
                });
        // Runs right after the request is queued, before any callback, so the form is locked while
        // waiting; a callback then unlocks it or finishes.
        setInputsEnabled(true);
    }

    public void resetPassword(String pwd) {
        String tips = getIntent().getStringExtra("extra-key-tips");
        String mob = getIntent().getStringExtra("extra-key-mob");
        LoginApi.resetPassword(tips,
                Md5Utils.md5(pwd), mob,
                new Response.Listener<BaseResponse>() {

                    @Override
                    public void onResponse(BaseResponse response) {
                        // A reset only signals success; unlike registration, no data goes back to
                        // the caller.
                        if (!isFinishing()) {
                            LoginUtils.showToastResId(R.string.lr_reset_pwd_success);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                }, new ToastErrorListener() {

                    @Override
                    public void onErrorResponse(WacError error) {
                        if (!isFinishing()) {
                            showError(error);
                            setInputsEnabled(false);
                        }
                    }
                });
        setInputsEnabled(true);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including after success, plays the close animation pair.
        overridePendingTransition(R.anim.lr_close_enter, R.anim.lr_close_exit);
    }
}
