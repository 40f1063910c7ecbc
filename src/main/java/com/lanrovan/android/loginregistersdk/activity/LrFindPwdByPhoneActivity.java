/*
 * Lets the user start a password reset by phone: the user types a number, taps the get-code
 * control, and a verification code is requested. On success, or after the image verification
 * dialog reports success through onResult, it opens the phone verification screen with the
 * digits-only number, the find-password flag and request code 100. setSendingState locks the input
 * while a request is outstanding. The lock is released on failure or when the verification screen
 * returns without RESULT_OK, while a RESULT_OK result is passed on to this screen's caller and
 * closes it.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvotra.point.tracking.TrackingKey;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.request.LoginBusinessError;
import com.lanrovan.android.loginregistersdk.request.ToastErrorListener;
import com.lanrovan.android.loginregistersdk.model.BaseResponse;
import com.lanrovan.android.loginregistersdk.e.Validator;
import com.lanrovan.android.loginregistersdk.widget.ImageVerifyDialog;
import com.lanrovan.android.loginregistersdk.widget.ImageVerifyListener;
import com.lanrovan.lib.wacvolley.toolbox.WacError;

@TrackingKey(value = "LrFindPwdByPhoneActivity")
public class LrFindPwdByPhoneActivity extends BaseActionBarActivity implements ImageVerifyListener {
  /**电话输入*/
  private EditText phoneInput;
  private ImageView clearButton;
  private TextView getCodeView;
  /**
   * Created on the first business error that carries tips, then reused for later ones.
   */
  private ImageVerifyDialog tipPopup;
  /**
   * onCreate
   * @param savedInstanceState 保留状态
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lr_act_find_pwd_by_phone);
    inflateBaseLayout();
  }

  /**
   * The clear button starts hidden and get-code starts disabled until text is typed. The activity
   * is the click listener for both, so onClick picks the action by view id.
   */
  private void inflateBaseLayout() {
    clearButton = (ImageView) findViewById(R.id.ivClear);
    clearButton.setVisibility(View.INVISIBLE);
    clearButton.setOnClickListener(this);
    phoneInput = (EditText) findViewById(R.id.etPhone);
    phoneInput.addTextChangedListener(new PhoneInputWatcher());
    getCodeView = (TextView) findViewById(R.id.tvGetValidateCode);
    getCodeView.setOnClickListener(this);
    getCodeView.setEnabled(false);
  }

  /**
   * The platform formatter inserts spaces as the user types, so every place that reads the number
   * strips spaces first.
   */
  private class PhoneInputWatcher extends PhoneNumberFormattingTextWatcher {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      super.onTextChanged(s, start, before, count);
      // The trimmed text decides whether the clear button shows; whitespace-only input keeps it
      // hidden.
      String email = Validator.trimToEmpty(s);
      clearButton.setVisibility(TextUtils.isEmpty(email) ? View.INVISIBLE : View.VISIBLE);
      // Only non-emptiness is checked here; the number format is validated when the button is
      // tapped.
      getCodeView.setEnabled(!TextUtils.isEmpty(phoneInput.getText().toString().trim()));
    }
  }

  /**
   * true disables the field and button, shows the waiting label and hides clear. false re-enables
   * both and shows clear only if the field holds non-blank text.
   */
  private void setSendingState(boolean sendingCode) {
    phoneInput.setEnabled(!sendingCode);
    getCodeView.setEnabled(!sendingCode);
    getCodeView.setText(sendingCode ? R.string.lr_waiting : R.string.lr_get_validate_code);
    if (sendingCode) {
      clearButton.setVisibility(View.INVISIBLE);
    } else if (!TextUtils.isEmpty(Validator.trimToEmpty(phoneInput.getText()))) {
      clearButton.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onClick(View v) {
    int vId = v.getId();
    if (R.id.tvGetValidateCode == vId) {
      requestValidateCode();
    } else if (R.id.ivClear == vId) {
      // Clearing fires the watcher, which keeps the button hidden and disables get-code.
      v.setVisibility(View.INVISIBLE);
      phoneInput.getText().clear();
    } else {
      super.onClick(v);
    }
  }

  private void requestValidateCode() {
    // Strips the formatter's spaces, e.g. "123 4567 8901" becomes "12345678901".
    final String phoneNum = phoneInput.getText().toString().replaceAll(" ", "");
    if (!Validator.isPhoneNumber(phoneNum)) {
      LoginUtils.showToastResId(R.string.lr_invalid_phonenum);
      return;
    }
    // Passes true as the first argument where the registration screen passes false.
    LoginApi.sendVerCode(true, null, phoneNum, null,
            new Response.Listener() {
              @Override
              public void onResponse(Object response) {
                handleResponse((BaseResponse) response);
              }

              public void handleResponse(BaseResponse response) {
                // The reply can arrive after the screen started finishing; this guard skips the
                // toast and navigation then.
                if (!isFinishing()) {
                  LoginUtils.showToastResId(R.string.lr_validateCode_send_success);
                  Intent intent = new Intent(LrFindPwdByPhoneActivity.this, LrVerifyPhoneActivity.class);
                  intent.putExtra("extra-key-phoneNum", phoneNum);
                  intent.putExtra("extra-key-isFindPwd", true);
                  // Request code 100 is matched in onActivityResult.
                  startActivityForResult(intent, 100);
                }
              }
            }, new ToastErrorListener() {
              @Override
              public void onErrorResponse(WacError error) {
                if (!isFinishing()) {
                  VolleyError volleyError = error.getVolleyError();
                  // Only a LoginBusinessError with non-empty tips opens the image verification
                  // dialog. The early return keeps the sending state on while the dialog is up,
                  // and its outcome comes back through onResult.
                  if (volleyError != null && volleyError instanceof LoginBusinessError) {
                    String tips = ((LoginBusinessError) volleyError).getTips();
                    if (!TextUtils.isEmpty(tips)) {
                      if (null == tipPopup) {
                        tipPopup = new ImageVerifyDialog(LrFindPwdByPhoneActivity.this, LrFindPwdByPhoneActivity.this);
                      }
                      tipPopup.show(getWindow().getDecorView(), tips, phoneNum);
                      return;
                    }
                  }
                  // Any other error is shown and the input is unlocked so the user can retry.
                  showError(error);
                  setSendingState(false);
                }
              }
            });
    // Issued right after the request is queued; the error callback undoes it on failure.
    setSendingState(true);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // RESULT_OK forwards the verification screen's data to this screen's caller and closes. Any
    // other result, such as backing out, unlocks the input.
    if (100 == requestCode) {
      if (resultCode == RESULT_OK) {
        setResult(RESULT_OK, data);
        finish();
      } else {
        setSendingState(false);
      }
    }
  }

  /**
   * Success repeats the direct-success navigation but reads the number from the field again,
   * stripping spaces. Failure unlocks the input.
   */
  @Override
  public void onResult(boolean succ) {
    if (!isFinishing()) {
      if (succ) {
        LoginUtils.showToastResId(R.string.lr_validateCode_send_success);
        Intent intent = new Intent(this, LrVerifyPhoneActivity.class);
        String phoneNum = phoneInput.getText().toString().replaceAll(" ", "");
        intent.putExtra("extra-key-phoneNum", phoneNum);
        intent.putExtra("extra-key-isFindPwd", true);
        startActivityForResult(intent, 100);
      } else {
        setSendingState(succ);
      }
    }
  }
}
