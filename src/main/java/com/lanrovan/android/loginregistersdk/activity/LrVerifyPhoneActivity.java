/*
 * Lets the user enter the six-digit code sent to the phone number given in the intent, then asks
 * the server to check it. The resend button stays locked behind a 60-second countdown. A failed
 * resend that returns tips opens an image-verification dialog, and that dialog reports back
 * through onResult, which restarts or cancels the countdown. A successful check opens
 * LrSetPwdActivity with request code 100. A RESULT_OK coming back from it is passed on to this
 * screen's caller and closes this screen, while any other result unlocks the form again.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvotra.point.tracking.TrackingKey;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.model.BaseResponse;
import com.lanrovan.android.loginregistersdk.model.TipsResponse;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.request.LoginBusinessError;
import com.lanrovan.android.loginregistersdk.request.ToastErrorListener;
import com.lanrovan.android.loginregistersdk.e.Validator;
import com.lanrovan.android.loginregistersdk.widget.ImageVerifyDialog;
import com.lanrovan.android.loginregistersdk.widget.ImageVerifyListener;
import com.lanrovan.lib.wacvolley.toolbox.WacError;

@TrackingKey(value = "LrVerifyPhoneActivity")
public class LrVerifyPhoneActivity extends BaseActionBarActivity implements ImageVerifyListener {

    private TextView verifyButton;
    private TextView codeInput;
    private TextView phoneText;
    private TextView retryButton = null;
    private ResendTimer countDownTimer;
    /**
     * Created on the first resend error that carries tips, then reused for later ones.
     */
    private ImageVerifyDialog tipPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lr_act_verify_phone);
        verifyButton = (TextView) findViewById(R.id.tvVerifyBtn);
        verifyButton.setOnClickListener(this);
        // Stays disabled until CodeInputWatcher sees non-blank input.
        verifyButton.setEnabled(false);

        codeInput = (TextView) findViewById(R.id.etVerifyCode);
        codeInput.addTextChangedListener(new CodeInputWatcher());

        phoneText = (TextView) findViewById(R.id.tvPhoneNum);
        String number = getIntent().getStringExtra("extra-key-phoneNum");
        // The number is shown formatted. Requests later rebuild it by removing the spaces from
        // this text.
        phoneText.setText(Validator.formatPhoneNumber(number));

        retryButton = (TextView) findViewById(R.id.tvRetryBtn);
        retryButton.setOnClickListener(this);
        // Counts down 60 seconds with one tick per second. The retry button stays disabled until
        // onFinish enables it.
        countDownTimer = new ResendTimer(60 * 1000, 1000);
        countDownTimer.start();
        retryButton.setEnabled(false);
    }

    private void setVerifying(boolean validating) {
        // True locks both the button and the input and switches the label to the validating text.
        // False unlocks both, whatever the input currently holds.
        verifyButton.setEnabled(!validating);
        verifyButton.setText(validating ? R.string.lr_validating : R.string.lr_verify);
        codeInput.setEnabled(!validating);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tvRetryBtn) {
            doReSendVerifyCode(v);
        } else if (vId == R.id.tvVerifyBtn) {
            doVerify();
        } else {
            // Back-area and menu clicks fall through to the base class handler.
            super.onClick(v);
        }
    }

    public void doReSendVerifyCode(final View v) {
        // The countdown restarts and the button is disabled before the request goes out, so
        // repeated taps cannot send overlapping requests.
        countDownTimer.cancel();
        countDownTimer.start();
        v.setEnabled(false);
        // Removing spaces turns the displayed value back into the plain number, for example "123
        // 4567" becomes "1234567".
        String phoneNum = phoneText.getText().toString().replaceAll(" ", "");
        final String finalPhoneNum = phoneNum;
        LoginApi.sendVerCode(isFindPassword(), null, phoneNum, null,
                new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        onSuccess(response);
                    }

                    public void onSuccess(BaseResponse response) {
                        // Every callback checks isFinishing so that no toast or new screen appears
                        // after the user has left.
                        if (!isFinishing()) {
                            LoginUtils.showToastResId(R.string.lr_validateCode_send_success);
                        }
                    }
                },
                new ToastErrorListener() {
                    @Override
                    public void onErrorResponse(WacError error) {
                        if (!isFinishing()) {
                            VolleyError volleyError = error.getVolleyError();
                            // The server may ask for an image verification before sending the code
                            if (volleyError != null && volleyError instanceof LoginBusinessError) {
                                String tips = ((LoginBusinessError) volleyError).getTips();
                                if (!TextUtils.isEmpty(tips)) {
                                    if (tipPopup == null) {
                                        tipPopup = new ImageVerifyDialog(LrVerifyPhoneActivity.this, LrVerifyPhoneActivity.this);
                                    }
                                    // The retry button stays disabled here. What happens next
                                    // depends on the dialog's outcome, which arrives in onResult.
                                    tipPopup.show(getWindow().getDecorView(), tips, finalPhoneNum);
                                    return;
                                }
                            }
                            showError(error);
                            // On a plain error the retry button is enabled again at once, even
                            // though the countdown keeps running.
                            v.setEnabled(true);
                        }
                    }
                }
        );
    }

    public void doVerify() {
        String verifyCode = Validator.trimToEmpty(codeInput.getText().toString());
        // Invalid input only shows a toast and sends no request. Blank input never gets here,
        // because the button is disabled for it.
        if (!Validator.isSixDigitCode(verifyCode)) {
            LoginUtils.showToastResId(R.string.lr_validateCode_invalid);
        } else {
            String phoneNum = phoneText.getText().toString().replaceAll(" ", "");
            LoginApi.verifyCode(isFindPassword(), phoneNum, verifyCode,
                    new Response.Listener<TipsResponse>() {
                        @Override
                        public void onResponse(TipsResponse response) {
                            onSuccess(response);
                        }

                        public void onSuccess(TipsResponse response) {
                            if (!isFinishing()) {
                                Intent intent = new Intent(LrVerifyPhoneActivity.this, LrSetPwdActivity.class);
                                intent.putExtra("extra-key-tips", response.tips);
                                // The raw phone extra from the intent is forwarded, not the
                                // formatted text from the screen.
                                intent.putExtra("extra-key-mob", getIntent().getStringExtra("extra-key-phoneNum"));
                                intent.putExtra("extra-key-isFindPwd", isFindPassword());
                                startActivityForResult(intent, 100);
                                overridePendingTransition(R.anim.lr_open_enter, R.anim.lr_open_exit);
                            }
                        }
                    },
                    new ToastErrorListener() {
                        @Override
                        public void onErrorResponse(WacError error) {
                            if (!isFinishing()) {
                                showError(error);
                                setVerifying(false);
                            }
                        }
                    }
            );

            // The form stays locked while the request is pending. The error callback unlocks it,
            // and on success it stays locked until the next screen returns.
            setVerifying(true);
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (100 == request) {
            if (result == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                setVerifying(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick from updating views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (tipPopup != null) {
            tipPopup.abort();
        }
    }

    @Override
    public void onResult(boolean succ) {
        // On success the button is locked and the full 60-second countdown starts over. On failure
        // the button is enabled and the timer is cancelled, which skips onFinish, so the label
        // keeps its last countdown text.
        retryButton.setEnabled(!succ);
        if (countDownTimer != null && !succ) {
            countDownTimer.cancel();
        } else if (succ && countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    protected class ResendTimer extends CountDownTimer {
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are taken by integer division, for example 59500 ms remaining shows as
            // "59".
            retryButton.setText(String.format(getString(R.string.lr_retry), String.valueOf(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            retryButton.setEnabled(true);
            retryButton.setText(R.string.lr_retry_str);
        }
    }

    private class CodeInputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only checks that the input is not blank. The six-digit format is checked in
            // doVerify.
            verifyButton.setEnabled(!TextUtils.isEmpty(codeInput.getText().toString().trim()));
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The closing animation runs on every finish, including the one after a successful result
        // from the password screen.
        overridePendingTransition(R.anim.lr_close_enter, R.anim.lr_close_exit);
    }
}
