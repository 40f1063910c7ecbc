/*
 * Registration screen that requires agreement consent before requesting a code. On creation it
 * fetches the agreement list, which sets the checkbox default, the reminder limit, the clickable
 * agreement line and the consent dialog text. Tapping get-code retries the fetch if the line still
 * shows only its prefix; otherwise it demands the checkbox. Each unchecked tap is counted: up to
 * the limit a hint GIF and toast play, and beyond it a dialog offers to tick the box. Once agreed,
 * the number is validated and a code requested, and an OK result from the verification screen
 * either returns to the caller or goes to handleAccounts.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.wacai.webview.WebViewSdk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.jalvotra.point.tracking.TrackingKey;
import com.lanrovan.android.loginregistersdk.LoginType;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.request.LoginBusinessError;
import com.lanrovan.android.loginregistersdk.request.ToastErrorListener;
import com.lanrovan.android.loginregistersdk.model.AgreementListResponse;
import com.lanrovan.android.loginregistersdk.model.BaseResponse;
import com.lanrovan.android.loginregistersdk.model.UserAccount;
import com.lanrovan.android.loginregistersdk.e.FileUtils;
import com.lanrovan.android.loginregistersdk.e.Validator;
import com.lanrovan.android.loginregistersdk.widget.ImageVerifyDialog;
import com.lanrovan.android.loginregistersdk.widget.ImageVerifyListener;
import com.lanrovan.android.loginregistersdk.widget.NoUnderlineClickableSpan;
import com.lanrovan.android.loginregistersdk.widget.UCenterDialog;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册页面
 */
@TrackingKey(value = "LrRegisterActivity")
public class LrRegisterActivity extends BaseActionBarActivity implements ImageVerifyListener {


  /** 手机号 输入框 */
  private EditText phoneInput;
  /** 获取验证码 */
  private TextView getCodeView;
  /** 协议链接 */
  private TextView protocolView;
  /** 同意协议 */
  private CheckBox agreeCheckBox;
  /**点击次数*/
  private int clickCount =0;
  /**最大点击次数*/
  private int maxClickCount = Integer.MAX_VALUE;
  /**动态图*/
  ImageView gifView;
  /**提示框*/
  private ImageVerifyDialog tipPopup;
  /**协议字符串*/
  private SpannableString agreementText;
  /**
   * Used only to hide the hint GIF after its playback time.
   */
  private Handler handler;

  /**
   * Enables get-code for any non-empty text and caps the number at 11 digits, whatever spaces the
   * formatter added.
   */
  private class PhoneLengthWatcher extends PhoneNumberFormattingTextWatcher {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      super.onTextChanged(s, start, before, count);
      getCodeView.setEnabled(s.length() > 0);
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
      super.afterTextChanged(s);
      String origin = phoneInput.getText().toString();
      String text = phoneInput.getText().toString();
      String[] tmp = text.split(" ");
      // The number of space-separated groups minus one.
      int num = tmp.length - 1;
      text = text.replace(" ", "");
      // Example: "123 4567 89012" holds 12 digits. The loop advances cut past each character and
      // counts only non-spaces, stopping after the 11th digit at index 13. Deleting from 13 leaves
      // "123 4567 8901".
      if (!TextUtils.isEmpty(text) && (text.length() > 11)) {
        int cut = 0;
        for (int digits = 0; digits < 11; cut++) {
          if (origin.charAt(cut) != ' ') {
            digits++;
          }
        }
        s.delete(cut, origin.length());
        // Resetting the text re-enters this watcher, but with 11 digits the cut is skipped. The
        // cursor is then moved to the end.
        phoneInput.setText(s);
        phoneInput.setSelection(s.length());
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lr_act_register);
    handler=new Handler();
    initViews();
  }

  private void initViews() {
    // Read before any agreement span is built, since both span builders use it.
    linkColor = getResources().getColor(R.color.lr_txt_blue);
    gifView=(ImageView)findViewById(R.id.iv_gif);
    getCodeView = (TextView) findViewById(R.id.tvGetValidateCode);
    getCodeView.setOnClickListener(this);
    getCodeView.setEnabled(false);
    phoneInput = (EditText) findViewById(R.id.lr_edt_phoneNum);
    phoneInput.addTextChangedListener(new PhoneLengthWatcher());
    agreeCheckBox = (CheckBox) findViewById(R.id.cbAgreeProtocol);
    protocolView = (TextView) findViewById(R.id.tvUseProtocol);
    agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any change of the checkbox hides a GIF that is still playing.
        gifView.setVisibility(View.GONE);
      }
    }) ;
    // Starts the agreement fetch that fills the consent line.
    inflateBaseLayout();
  }

  @Override
  public void onClick(View v) {
    int vId = v.getId();
    if (R.id.tvGetValidateCode == vId) {
      // 协议未加载成功时只显示默认文字，重新拉取协议
      if ("我已同意".equals(protocolView.getText())) {
        LoginUtils.showToastResId(R.string.lr_getAgreementFailed);
        inflateBaseLayout();
        return;
      }
      if (validateAgreement()) {
  /**向服务器请求验证码*/
        requestValidateCode();
      }
    } else {
      super.onClick(v);
    }
  }

  /**
   * 检测协议是否通过
   * @return 结果
   */
  private boolean validateAgreement() {
    // Returns true only when the box is ticked; otherwise it shows a reminder and returns false.
    boolean validated = false;
    if (agreeCheckBox.isChecked()) {
      validated = true;
    }else {
      clickCount++;
      // maxClickCount stays Integer.MAX_VALUE until agreements load, so every unchecked tap plays
      // the GIF until then. With registerMax 2, the first two unchecked taps play the GIF and the
      // third onward opens the dialog; with 0, the dialog shows at once.
      if (clickCount<=maxClickCount){
        Glide.with(this).load(R.drawable.gif_checkbox).diskCacheStrategy(DiskCacheStrategy.SOURCE)
          .listener(new RequestListener<Integer, GlideDrawable>(){
          /**播放时间*/
          private int totalDuration;
          @Override
          public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
            // Returning false leaves failure handling to Glide.
            return false;
          }

          @Override
          public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            gifView.setVisibility(View.VISIBLE);
            GifDrawable drawable= (GifDrawable) resource;
            GifDecoder decoder=drawable.getDecoder();
            // Summing each frame's delay gives one loop's length. Hiding after twice that matches
            // the target's loop count of 2 passed at the into call.
            for (int i=0;i<drawable.getFrameCount();i++){
              totalDuration+=decoder.getDelay(i);
            }
              handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      gifView.setVisibility(View.GONE);
                  }
              },totalDuration*2);
            // Returning false lets Glide still put the drawable into the target.
            return false;
          }
        }).into(new GlideDrawableImageViewTarget(gifView,2));
        LoginUtils.showToastResId(R.string.lr_toast_agreement);
    } else {
        // The dialog message lists the agreement names in the link color. Agree only ticks the
        // box, so the user must tap get-code again to send.
        new UCenterDialog.Builder().setTitle("温馨提示").setMessage(agreementText)
          .setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              agreeCheckBox.setChecked(true);

            }
          }).setNegativeButton("取消", null).create().show(this, "dialog");
      }
    }

    return validated;
  }

  /**
   * Toggles only the field and the label; get-code's enabled state stays as the watcher left it.
   */
  private void setSendingState(boolean sendingCode) {
    phoneInput.setEnabled(!sendingCode);
    getCodeView.setText(sendingCode ? R.string.lr_waiting : R.string.lr_get_validate_code);
  }

  /**向服务器请求验证码*/
  private void requestValidateCode() {
    final String phoneNum = phoneInput.getText().toString().replaceAll(" ", "");
    if (!Validator.isPhoneNumber(phoneNum)) {
      LoginUtils.showToastResId(R.string.lr_invalid_phonenum);
      return;
    }

    // false here marks the registration path, where the reset screen passes true.
    LoginApi.sendVerCode(false, null, phoneNum, null,
            new Response.Listener() {
              @Override
              public void onResponse(Object response) {
                handleResponse((BaseResponse) response);
              }

              public void handleResponse(BaseResponse response) {
                if (!isFinishing()) {
                  LoginUtils.showToastResId(R.string.lr_validateCode_send_success);
                  Intent intent = new Intent(LrRegisterActivity.this, LrVerifyPhoneActivity.class);
                  intent.putExtra("extra-key-phoneNum", phoneNum);
                  startActivityForResult(intent, 100);
                  // Called right after startActivityForResult so the open animation applies to
                  // this transition.
                  overridePendingTransition(R.anim.lr_open_enter, R.anim.lr_open_exit);
                }
              }
            }, new ToastErrorListener() {
              @Override
              public void onErrorResponse(WacError error) {
                if (!isFinishing()) {
                  VolleyError volleyError = error.getVolleyError();
                  // A LoginBusinessError with non-empty tips opens the reused image verification
                  // dialog and keeps the sending state. Its outcome arrives in onResult.
                  if (volleyError != null && volleyError instanceof LoginBusinessError) {
                    String tips = ((LoginBusinessError) volleyError).getTips();
                    if (!TextUtils.isEmpty(tips)) {
                      if (null == tipPopup) {
                        tipPopup = new ImageVerifyDialog(LrRegisterActivity.this, LrRegisterActivity.this);
                      }
                      tipPopup.show(getWindow().getDecorView(), tips, phoneNum);
                      return;
                    }
                  }
                  showError(error);
                  setSendingState(false);
                }
              }
            });
    setSendingState(true);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (100 == requestCode) {
      if (resultCode == RESULT_OK) {
        // Callers that set the extra to false get the accounts handled here. Otherwise the
        // verification data is passed straight back to the caller.
        if (!isFromLogin()) {
          ArrayList<UserAccount> accounts = data.getParcelableArrayListExtra("extra-key-accounts");
          handleAccounts(accounts, LoginType.REGISTER);
        } else {
          setResult(RESULT_OK, data);
          finish();
        }
      } else {
        setSendingState(false);
      }
    }
  }

  private boolean isFromLogin() {
    // A missing extra counts as coming from login.
    return getIntent().getBooleanExtra("extra-key-is-from-login", true);
  }

  @Override
  public void onResult(boolean succ) {
    if (!isFinishing()) {
      if (succ) {
        LoginUtils.showToastResId(R.string.lr_validateCode_send_success);
        Intent intent = new Intent(this, LrVerifyPhoneActivity.class);
        String phoneNum = phoneInput.getText().toString().replaceAll(" ", "");
        // The number is attached only if the field still has digits.
        if (!TextUtils.isEmpty(phoneNum)) {
          intent.putExtra("extra-key-phoneNum", phoneNum);
        }
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.lr_open_enter, R.anim.lr_open_exit);
      } else {
        setSendingState(succ);
      }
    }
  }

  @Override
  public void finish() {
    super.finish();
      // Every finish of this screen, including those in this class, plays the close animation.
      overridePendingTransition(R.anim.lr_close_enter, R.anim.lr_close_exit);
  }

  /**
   * A count of zero or less shows a data error. Exactly one non-null account is applied, and the
   * screen closes with RESULT_OK only if applyLoginResult returns true. Several accounts open the
   * chooser with request code 1.
   */
  private void handleAccounts(ArrayList<UserAccount> users, LoginType loginType) {
    int count = FileUtils.sizeOf(users);
    if (count <= 0) {
      LoginUtils.showToastResId(R.string.lr_data_error);
    } else if (users.size() == 1) {
      if (users.get(0) != null) {
        if (LrLoginActivity.applyLoginResult(users.get(0), loginType)) {
          setResult(RESULT_OK);
          finish();
        }
      }

    } else {
      Intent intent = new Intent(this, LrChooseAccountActivity.class);
      intent.putParcelableArrayListExtra("extra_key_accounts_input", users);
      intent.putExtra("extra_key_login_type", loginType.getValue());
      startActivityForResult(intent, 1);
    }
  }
  /**
   * On success the response sets the checkbox default, the reminder limit, the clickable line and
   * the dialog text. On error only a toast shows and the prefix text stays, so the next get-code
   * tap retries.
   */
  public void inflateBaseLayout() {
    LoginApi.getAgreements(new Response.Listener() {
      @Override
      public void onResponse(Object response) {
        handleResponse((AgreementListResponse) response);
      }

      public void handleResponse(AgreementListResponse response) {
        agreeCheckBox.setChecked(response.focus);
        maxClickCount=response.registerMax;
        protocolView.setText(buildAgreementSpan(response.agreements));
        // LinkMovementMethod is what lets the clickable spans receive taps.
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
        setAgreementText(response.agreements);
      }
    }, new WacErrorListener() {
      @Override
      public void onErrorResponse(WacError wacError) {
        LoginUtils.showToast(wacError.getErrMsg());
      }
    });
  }

  /**
   * Appends each name after the "我已同意" prefix and records its range. Names of 4 and 6 characters
   * give ranges [4,8) and [8,14). Only entries with a non-empty URL get a clickable span.
   */
  private SpannableString buildAgreementSpan(final List<AgreementListResponse.Agreement> agreementList) {
    StringBuilder checkboxContent = new StringBuilder("我已同意");
    int start[] = new int[agreementList.size()];
    int end[] = new int[agreementList.size()];
    for (int i = 0; i < agreementList.size(); i++) {
      start[i] = checkboxContent.length();
      checkboxContent.append(agreementList.get(i).agreementName);
      end[i] = checkboxContent.length();
    }
    SpannableString spanStr = new SpannableString(checkboxContent);
    for (int i = 0; i < start.length; i++) {
      // 定义协议的点击事件
      final int finalI = i;
      if (!TextUtils.isEmpty(agreementList.get(finalI).agreementUrl)) {
        spanStr.setSpan(new AgreementSpan() {
          @Override
          public void onClick(View widget) {
            // finalI keeps this span tied to its own agreement's URL.
            WebViewSdk.openUrl(LrRegisterActivity.this, agreementList.get(finalI).agreementUrl);
          }
        }, start[i], end[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
    return spanStr;
  }

  /**
   * Uses the same layout with a longer prefix, but the spans are colored, not clickable. The
   * result is stored for the consent dialog.
   */
  private void setAgreementText(List<AgreementListResponse.Agreement> agreementList){
    StringBuilder checkboxContent = new StringBuilder("在继续操作前，需要您同意以下协议，以便我们为您提供服务和权益");
    int start[] = new int[agreementList.size()];
    int end[] = new int[agreementList.size()];
    for (int i = 0; i < agreementList.size(); i++) {
      start[i] = checkboxContent.length();
      checkboxContent.append(agreementList.get(i).agreementName);
      end[i] = checkboxContent.length();
    }
    SpannableString spanStr = new SpannableString(checkboxContent);
    for (int i = 0; i < start.length; i++) {
      spanStr.setSpan(new ForegroundColorSpan(linkColor), start[i], end[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    agreementText=spanStr;
  }

  abstract class AgreementSpan extends NoUnderlineClickableSpan {
    @Override
    public void updateDrawState(TextPaint textPaint) {
      super.updateDrawState(textPaint);
      // Set after the parent's drawing state, so this color is the one used.
      textPaint.setColor(linkColor);
    }
  }

  /**
   * Set in initViews before any span is created.
   */
  private int linkColor;
}
