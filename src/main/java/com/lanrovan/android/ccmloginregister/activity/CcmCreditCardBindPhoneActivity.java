/*
 * Binds a phone number to an account through an SMS code: the user types a phone number, asks
 * AccountBindPresenter for a code, types the code and confirms, and the presenter reports back
 * through the LoginStepView methods. Two text watchers share the phoneValid and codeValid flags,
 * so the confirm button is enabled only when the phone has at least 11 characters and the code is
 * non-empty. goNext starts a 60-second countdown that relabels the send link each second and
 * re-enables it when it ends. An intent extra chooses between a back button and a skip link, and
 * either one leaves the screen.
 */
package com.lanrovan.android.ccmloginregister.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wacai.webview.WebViewSdk;
import com.ccmloginregister.R;
import com.lanrovan.android.ccmloginregister.activity.presenter.AccountBindPresenter;
import com.lanrovan.android.ccmloginregister.activity.view.LoginStepView;
import com.lanrovan.android.creditbaseui.tracking.EventTracker;
import com.lanrovan.android.loginregistersdk.model.AgreementListResponse;

public class CcmCreditCardBindPhoneActivity extends Activity implements LoginStepView {
    /**
     * Read from the "isShowSkip" intent extra in onCreate; when true the skip link replaces the
     * back button.
     */
    private boolean showSkip = false;
    /**
     * Set by the phone watcher, read by the code watcher, so each watcher can enable confirm only
     * when the other field is already valid.
     */
    private boolean phoneValid = false;
    private boolean codeValid = false;

    private Button confirmButton;
    private CheckBox agreeCheckBox;
    private EditText codeEdit;
    private EditText phoneEdit;
    /**
     * Created in onCreate and set to null in onDestroy; goNext starts it only while it is
     * non-null.
     */
    private VerifyCodeTimer countDownTimer;
    private TextView protocolView;
    private TextView sendCodeView;
    private ImageView backButton;
    private TextView skipView;
    private AccountBindPresenter presenter;

    /**
     * Kept and reused so that a new tip replaces the text of the current toast instead of queueing
     * another one.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clr_bind_phone_num_activity);
        // The presenter must exist before initViews, because initViews calls loadAgreements on it.
        presenter = new AccountBindPresenter(this);
        showSkip = getIntent().getBooleanExtra("isShowSkip", false);
        initViews();
        // Counts down 60,000 ms in 1,000 ms ticks; onTick shows whole seconds left, so 42,300 ms
        // remaining is shown as 42.
        this.countDownTimer = new VerifyCodeTimer(60000, 1000);
        bindListeners();
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        phoneEdit = (EditText) findViewById(R.id.sl_etPhoneNum);
        phoneEdit.requestFocus();
        codeEdit = (EditText) findViewById(R.id.sl_etVerifyCode);
        sendCodeView = (TextView) findViewById(R.id.tv_send_verifycode1);
        protocolView = (TextView) findViewById(R.id.tvProtocol);
        // A transparent highlight stops a tapped agreement link from flashing a coloured
        // background.
        protocolView.setHighlightColor(this.getResources().getColor(android.R.color.transparent));
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        agreeCheckBox = (CheckBox) findViewById(R.id.pl_checkbox_agreement);
        // Confirm stays disabled until both watchers have marked their input valid.
        confirmButton.setEnabled(false);

        skipView = (TextView) findViewById(R.id.skip);


        if (showSkip) {
            backButton.setVisibility(View.GONE);
            skipView.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            skipView.setVisibility(View.GONE);
        }

        // The agreement list comes back through showAccountInfo.
        presenter.loadAgreements();
    }

    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // The link is re-enabled only while it shows the default send text, so typing
                    // during a countdown, when it shows seconds, does not enable it early.
                    if (sendCodeView.getText().equals(getResources().getString(R.string.send_verifycode))) {
                        sendCodeView.setEnabled(true);
                    }
                } else {
                    sendCodeView.setEnabled(false);
                }

                // A phone shorter than 11 characters is invalid: 10 digits keeps confirm off,
                // while 11 or more count as valid.
                if (s.length() == 0 || s.length() < 11) {
                    phoneValid = false;
                } else {
                    phoneValid = true;

                    if (codeValid) {
                        confirmButton.setEnabled(true);
                        // Returning here skips the disable below, which covers every other case.
                        return;
                    }
                }

                confirmButton.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty code counts as valid; length and format are left to the presenter.
                if (s.length() == 0) {
                    codeValid = false;
                } else {
                    codeValid = true;

                    if (phoneValid) {
                        confirmButton.setEnabled(true);
                        return;
                    }
                }

                confirmButton.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus moves to the code field so the user can type the code as soon as it
                // arrives.
                codeEdit.requestFocus();
                presenter.requestSmsCode(phoneEdit.getText().toString());
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track("PHONE_SETTING_OK");
                // The agreement checkbox state is passed along, and the presenter decides what an
                // unchecked box means.
                presenter.bindMobile(phoneEdit.getText().toString(), codeEdit.getText().toString(), agreeCheckBox.isChecked());
            }
        });

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping closes the screen without binding.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.countDownTimer != null) {
            // Cancelling stops ticks from updating views after the activity is destroyed.
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }

    @Override
    public void showMessage(String url) {
        WebViewSdk.openUrl(this, url);
    }

    @Override
    public void showAccountInfo(AgreementListResponse response) {
        // LinkMovementMethod lets clickable spans in the built agreement text respond to taps.
        protocolView.setText(presenter.buildAgreementText(response.agreements));
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void showTip(String message) {
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toast.show();
    }

    @Override
    public void setLoadingVisible(boolean enabled) {
        // The presenter uses this to turn the send link off and on around a code request.
        sendCodeView.setEnabled(enabled);
    }

    @Override
    public void goNext() {
        if (this.countDownTimer != null) {
            // Starts the countdown once a code request has gone through; after onDestroy the timer
            // is null and nothing happens.
            this.countDownTimer.start();
        }
    }

    @Override
    public void dismissView() {
        finish();
    }

    // 验证码计数器
    protected class VerifyCodeTimer extends CountDownTimer {
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeView.setText(String.format(getString(R.string.verifycode_count2), String.valueOf(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            // Restoring the default label also satisfies the check in the phone watcher, so later
            // edits keep the link enabled.
            sendCodeView.setEnabled(true);
            sendCodeView.setText(R.string.send_verifycode);
        }
    }
}
