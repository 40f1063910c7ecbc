/*
 * Binds a mobile number to the current account through a two-step SMS flow. Text watchers keep the
 * send and bind buttons enabled only while their inputs are present. Sending validates the number
 * and asks the router for a code, then starts a 60-second countdown that blocks resending. Binding
 * sends the number and the code, and closes the screen on success. Leaving the screen without a
 * successful bind triggers a logout through the router, so bindSucceeded must be set before finish
 * is called.
 */
package com.lanrovan.android.ccmloginregister.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ccmloginregister.R;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;

public class CcmBindPhoneActivity extends Activity {

    private ImageView backButton;

    private EditText phoneEdit;

    /**
     * Records whether the phone field has text, so the code watcher can decide whether binding is
     * possible.
     */
    private boolean phoneFilled = false;

    /**
     * Records the same thing for the code field, so the phone watcher can check it.
     */
    private boolean codeFilled = false;

    private EditText codeEdit;

    private TextView sendCodeButton;

    private Button bindButton;

    /**
     * A single reused toast, so a new message replaces the one on screen instead of queuing behind
     * it.
     */
    private Toast toast = null;

    private VerifyCodeTimer countDownTimer;

    /**
     * Set only when the bind request reports success; onDestroy reads it to decide whether to log
     * out.
     */
    private boolean bindSucceeded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clr_activity_bind_phone);
        initViews();

        // Counts down 60 seconds in one-second ticks, starting once a code has been sent.
        countDownTimer = new VerifyCodeTimer(60 * 1000, 1000);
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        phoneEdit = (EditText) findViewById(R.id.sl_etPhoneNum);
        codeEdit = (EditText) findViewById(R.id.sl_etVerifyCode);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_verifycode);
        bindButton = (Button) findViewById(R.id.btn_bind);


        backButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View paramView) {
                onBackPressed();
            }
        });


        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    // The send button is re-enabled only while it shows its idle label; during a
                    // countdown it shows the remaining seconds, so typing cannot re-enable it
                    // early.
                    if (sendCodeButton.getText().equals(getResources()
                            .getString(R.string.send_verifycode)))
                        sendCodeButton.setEnabled(true);
                } else {
                    sendCodeButton.setEnabled(false);
                }
                // Binding needs both fields non-empty; each watcher updates its own flag and
                // checks the other one.
                if (charSequence.length() == 0) {
                    phoneFilled = false;
                    bindButton.setEnabled(false);
                } else {
                    phoneFilled = true;
                    if (codeFilled) {
                        bindButton.setEnabled(true);
                    } else {
                        bindButton.setEnabled(false);
                    }
                }
            }

        });

        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() == 0) {
                    codeFilled = false;
                    bindButton.setEnabled(false);
                } else {
                    codeFilled = true;
                    if (phoneFilled) {
                        bindButton.setEnabled(true);
                    } else {
                        bindButton.setEnabled(false);
                    }

                }
            }
        });

        sendCodeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                String phoneNumStr = phoneEdit.getText().toString();

                // Only emptiness and length are checked; an 11-character input passes, while a
                // 10-character one shows the format error and sends nothing.
                if (TextUtils.isEmpty(phoneNumStr)) {
                    showToast(getApplicationContext(),
                            getString(R.string.jz_lr_account_sms), Toast.LENGTH_SHORT);
                    return;
                } else if (phoneNumStr.length() != 11) {
                    showToast(getApplicationContext(),
                            getString(R.string.jz_lr_phonenum_error), Toast.LENGTH_SHORT);
                    return;
                }

                codeEdit.requestFocus();

                // The router request carries the number as JSON under mobNum, and the reply
                // arrives in the callback below.
                NeutronBundle neutronBundle = BundleFactory.getInstance().createBundle("nt://sdk-user/getSMSVercodeForBindMobileNumber");
                JsonObject params = new JsonObject();
                params.addProperty("mobNum", phoneNumStr);

                neutronBundle.setJson(params.toString());
                neutronBundle.setCallback(new NeutronCallBack() {
                    @Override
                    public void onDone(Object o) {
                        // The reply is parsed as a JSON object; any status other than success
                        // leaves the button and the timer unchanged and shows nothing.
                        JsonObject result = new JsonParser().parse(o.toString()).getAsJsonObject();
                        if (result.has("status") && "success".equals(result.get("status").getAsString())) {
                            // The timer is null after onDestroy, so a reply that arrives after the
                            // screen has closed does not start it.
                            if (countDownTimer != null) {
                                countDownTimer.start();
                            }
                            Toast.makeText(getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT).show();

                            // Disabled here and re-enabled by the timer's onFinish, which also
                            // restores the idle label that the phone watcher checks.
                            sendCodeButton.setEnabled(false);
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                NeutronRouter.getInstance().dispatch2(neutronBundle);

            }
        });

        bindButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Covers a click with an empty code field; in that case no request is sent.
                if (TextUtils.isEmpty(codeEdit.getText())) {
                    showToast(getApplicationContext(),
                            getString(R.string.jz_lr_verifycode_sms),
                            Toast.LENGTH_SHORT);
                    return;

                }
                // Sends the number and the code under the keys mobNum and vercode.
                NeutronBundle neutronBundle = BundleFactory.getInstance().createBundle("nt://sdk-user/bindMobileNumberWithVercode");
                JsonObject params = new JsonObject();
                params.addProperty("mobNum", phoneEdit.getText().toString());
                params.addProperty("vercode", codeEdit.getText().toString());

                neutronBundle.setJson(params.toString());
                neutronBundle.setCallback(new NeutronCallBack() {
                    @Override
                    public void onDone(Object o) {
                        JsonObject result = new JsonParser().parse(o.toString()).getAsJsonObject();
                        if (result.has("status") && "success".equals(result.get("status").getAsString())) {
                            // Must be set before finish so that onDestroy sees the bind as
                            // complete and skips the logout.
                            bindSucceeded = true;
                            Toast.makeText(getApplicationContext(), "手机号绑定成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                NeutronRouter.getInstance().dispatch2(neutronBundle);
            }
        });
    }


    protected class VerifyCodeTimer extends CountDownTimer {

        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the whole seconds left using integer division; 59500 ms remaining shows 59.
            sendCodeButton.setText(String.format(getString(R.string.verifycode_count),
                    String.valueOf(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(R.string.send_verifycode);
        }
    }

    /**
     * Creates the toast on first use with the given context, then reuses it, updating only its
     * text and duration.
     */
    private void showToast(Context context, String tips, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, tips, duration);
        } else {
            toast.setText(tips);
            toast.setDuration(duration);
        }
        toast.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling stops further ticks that would otherwise write to the button after the
            // screen is gone.
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Binding was not completed: log the user out again.
        if (!bindSucceeded) {
            NeutronRouter.getInstance().open("nt://sdk-user/logout");
        }
    }
}
