/*
 * Collects an email address and asks LoginApi to send a recovery mail to it. A text watcher keeps
 * the clear icon and the confirm button in step with the input, and setSending locks or unlocks
 * the form while a request is out. On success it opens the mail-sent screen with request code 100.
 * When that screen returns RESULT_OK, this activity passes the result and data up and finishes;
 * any other return, or a request error, unlocks the form.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.jalvotra.point.tracking.TrackingKey;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.model.BaseResponse;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.request.ToastErrorListener;
import com.lanrovan.android.loginregistersdk.e.Validator;
import com.lanrovan.android.loginregistersdk.widget.SimpleTextWatcher;
import com.lanrovan.lib.wacvolley.toolbox.WacError;

@TrackingKey(value = "LrFindPwdByEmailActivity")
public class LrFindPwdByEmailActivity extends BaseActionBarActivity {

    private EditText emailEditText;
    private ImageView clearButton;
    private TextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lr_act_find_pwd_by_email);
        inflateBaseLayout();
    }

    private void inflateBaseLayout() {
        nextButton = (TextView) findViewById(R.id.tvConfirmBtn);
        // Confirm starts disabled until the watcher sees non-blank input.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.ivClear);
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(this);
        emailEditText = (EditText) findViewById(R.id.etEmail);
        emailEditText.addTextChangedListener(new SimpleTextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = Validator.trimToEmpty(s);
                clearButton.setVisibility(!TextUtils.isEmpty(input) ? View.VISIBLE : View.INVISIBLE);
                // Uses trim(), so input made only of spaces leaves confirm disabled.
                nextButton.setEnabled(!TextUtils.isEmpty(emailEditText.getText().toString().trim()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.tvConfirmBtn == vId) {
            submitEmail();
        } else if (R.id.ivClear == vId) {
            // Hides the clear icon directly; clearing the text then fires the watcher, which keeps
            // the icon hidden and disables confirm.
            v.setVisibility(View.INVISIBLE);
            emailEditText.getText().clear();
        } else {
            super.onClick(v);
        }
    }

    /**
     * While sending, the field and confirm button are disabled and the clear icon is hidden.
     * Unlocking re-enables the field and the button whatever the text, and leaves the clear icon
     * for the watcher to show on the next edit.
     */
    private void setSending(boolean sendingCode) {
        emailEditText.setEnabled(!sendingCode);
        nextButton.setEnabled(!sendingCode);
        if (sendingCode) {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    private void submitEmail() {
        final String email = emailEditText.getText().toString();
        // An invalid address only produces a toast; no request is made and the form stays
        // unlocked.
        if (!Validator.isValidEmail(email)) {
            LoginUtils.showToastResId(R.string.lr_invalid_email);
        } else {
            LoginApi.sendMailCode(email, new Response.Listener<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse baseResponse) {
                    // Callbacks are ignored once the activity is finishing, so a closing screen
                    // opens nothing new and changes no views.
                    if (!isFinishing()) {
                        Intent intent = new Intent(LrFindPwdByEmailActivity.this, LrEmailVerifySucActivity.class);
                        intent.putExtra("extra-key-email", email);
                        startActivityForResult(intent,100);
                    }
                }
            }, new ToastErrorListener() {
                @Override
                public void onErrorResponse(WacError wacError) {
                    if (!isFinishing()) {
                        showError(wacError);
                        setSending(false);
                    }
                }
            });
            // The form is locked right after the request is issued, and the success path leaves it
            // locked while the mail-sent screen is open.
            setSending(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(100 == requestCode){
            if(resultCode == RESULT_OK){
                // Passing RESULT_OK up lets the route menu finish as well.
                setResult(RESULT_OK,data);
                finish();
            }else{
                setSending(false);
            }
        }
    }
}
