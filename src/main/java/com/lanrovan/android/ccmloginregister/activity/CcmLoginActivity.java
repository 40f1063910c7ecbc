/*
 * Runs the login screen for password login, SMS verification-code login and third-party login, and
 * hands the actual work to a LoginPresenter built from this activity. onCreate picks a layout by
 * the SDK version code, creates the presenter and then calls initViews, so the presenter exists
 * before initViews calls its init and start. Text watchers keep four filled flags and enable the
 * login button only when both fields of the current mode have text. The presenter calls back
 * through the LoginActivityView methods (loading, errors, countdown, image check, finishPage), and
 * the image check dialog returns its code through onResult. On success or back, the listener in
 * CcmLoginBridgeHolder is notified and then cleared, so it fires once.
 */
package com.lanrovan.android.ccmloginregister.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wacai.webview.WebViewSdk;
import com.jalvotra.point.Point;
import com.ccmloginregister.R;
import com.lanrovan.android.ccmloginregister.ResultCallback;
import com.lanrovan.android.ccmloginregister.activity.presenter.LoginPresenter;
import com.lanrovan.android.ccmloginregister.activity.view.LoginActivityView;
import com.lanrovan.android.ccmloginregister.bridge.CcmLoginBridge;
import com.lanrovan.android.ccmloginregister.bridge.CcmLoginBridgeHolder;
import com.lanrovan.android.ccmloginregister.dialog.ImageVerifyDialog;
import com.lanrovan.android.ccmloginregister.dialog.LoadingDialog;
import com.lanrovan.android.ccmloginregister.logintype.LoginType;
import com.lanrovan.android.creditbaseui.tracking.EventTracker;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.loginregistersdk.model.AgreementListResponse;
import com.lanrovan.android.loginregistersdk.widget.SimpleTextWatcher;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.lib.common.device.StringSanitizer;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.link2.LinkOpener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登录页，支持账号密码登录、短信验证码登录以及微信、QQ、微博第三方登录。
 * 登录模式：0 为密码登录，1 为短信验证码登录。
 */
public class CcmLoginActivity extends Activity implements View.OnClickListener, View.OnLayoutChangeListener, LoginActivityView, ResultCallback {


	private ImageView weixinButton;
	private ImageView qqButton;
	private ImageView weiboButton;
	private CheckBox agreementCheckBox;

	private TextView sendVerifyCodeButton;
	private EditText accountInput;
	private EditText passwordInput;
	private EditText phoneInput;
	private EditText verifyCodeInput;


	private Button loginButton;
	private TextView protocolText;
	private TextView moreProtocolText;
	private View oneAgreeLayout;
	private ImageVerifyDialog imageVerifyDialog;
	private Toast toast = null;
	private RelativeLayout passwordPanel, smsPanel;
	private TextView registerText;// 注册

	private CcmLoginActivity.VerifyCodeTimer verifyCodeTimer;
	/**
	 * Set to true in onCreate and never reset in this class; its value is passed to every
	 * presenter.loginWithSms call.
	 */
	public static boolean loginStarted = false;
	private int loginType;
	private LoginPresenter presenter;
	/**
	 * Starts at 1 (SMS); initViews sets the real mode from the intent's login type, so code that
	 * runs earlier in initViews sees 1.
	 */
	private int loginMode = 1;
	public View rootLayout;
	private int screenHeight = 0;
	/**
	 * A third of the screen height, read in initViews; onLayoutChange treats a root height change
	 * larger than this as the keyboard opening or closing.
	 */
	private int keyboardHeightThreshold = 0;

	private PopupWindow accountPopup;
	private LoadingDialog loadingDialog;
	private View bottomLayout;
	private int agreementColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout depends on the SDK version code: 20 and 171 each get their own layout, and
		// any other value gets the default one.
		if (SdkManager.getInstance().getVersionCode() == 20) {
			setContentView(R.layout.clr_login_act_new);
		} else if (171 == SdkManager.getInstance().getVersionCode()){
			setContentView(R.layout.clr_login_act_171);
		} else {
			setContentView(R.layout.clr_login_act);
		}
		presenter = new LoginPresenter(this);
		loginStarted = true;
		// When the extra is missing, the default LoginType.NONE value matches none of the password
		// types below, so the screen opens in SMS mode.
		loginType = getIntent().getIntExtra("extra_login_type", LoginType.NONE.getValue());

		initViews();
		bindClickListeners();
	}

	private int loginMode() {
		return loginMode;
	}
	private void initViews() {
		agreementColor = getResources().getColor(R.color.clr_login_agreement);
		rootLayout = findViewById(R.id.root_rl_pl);
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		keyboardHeightThreshold = screenHeight / 3;
		accountInput = (EditText) findViewById(R.id.jz_etAccount);
		AccountTextWatcher accountTextWatcher = new AccountTextWatcher();
		accountInput.addTextChangedListener(accountTextWatcher);
		// IME "next" on the account field only closes an open history popup and then consumes the
		// event; otherwise it returns false, so the normal focus move still happens.
		accountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (accountPopup != null && accountPopup.isShowing()) {
						accountPopup.dismiss();
						handled = true;
					}
				}
				return handled;
			}
		});
		// A missing "hasThird" extra counts as true, so the third-party login rows are shown by
		// default.
		if (getIntent().getBooleanExtra("hasThird",true)){
			findViewById(R.id.pl_ll_thirdlogin).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_third_login).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.pl_ll_thirdlogin).setVisibility(View.GONE);
			findViewById(R.id.rl_third_login).setVisibility(View.GONE);
		}
		phoneInput = (EditText) findViewById(R.id.sl_etPhoneNum);
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button is re-enabled only while its label equals the idle
				// send_verifycode text; during the countdown the label shows seconds, so typing a
				// phone number does not re-enable it.
				if (s.length() > 0) {
					if (sendVerifyCodeButton.getText().equals(getResources().getString(R.string.send_verifycode))) {
						sendVerifyCodeButton.setEnabled(true);
					}
				} else {
					sendVerifyCodeButton.setEnabled(false);
				}
				// The login button is enabled only in SMS mode with both phone and code non-empty.
				// Every other path falls through to disabling it: for example, phone "138" with an
				// empty code leaves it disabled.
				if (s.length() == 0) {
					phoneFilled = false;
				} else {
					phoneFilled = true;
					if (loginMode() == 1) {
						if (verifyFilled) {
							loginButton.setEnabled(true);
							return;
						}
					}
				}
				loginButton.setEnabled(false);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		verifyCodeInput = ((EditText) findViewById(R.id.sl_etVerifyCode));
		verifyCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirrors the phone watcher: it sets verifyFilled and enables login only in mode 1
				// when phoneFilled is also true.
				if (s.length() == 0) {
					verifyFilled = false;
				} else {
					verifyFilled = true;
					if (loginMode() == 1) {
						if(phoneFilled) {
							loginButton.setEnabled(true);
							return;

						}
					}
				}
				loginButton.setEnabled(false);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});



		registerText = (TextView) findViewById(R.id.tv_register);
		oneAgreeLayout = findViewById(R.id.oneAgreeLayout);
		moreProtocolText = (TextView) findViewById(R.id.tvMoreProtocol);
		sendVerifyCodeButton = (TextView) findViewById(R.id.tv_send_verifycode);
		sendVerifyCodeButton.setOnClickListener(this);
		// Made visible when an account is picked from the history popup (see AccountPopupAdapter).
		passwordContainer = (RelativeLayout) findViewById(R.id.pl_rl_etPassword);
		weixinButton = (ImageView) findViewById(R.id.iv_weixin);
		qqButton = (ImageView) findViewById(R.id.iv_qq);
		weiboButton = (ImageView) findViewById(R.id.iv_weibo);
		bottomLayout = findViewById(R.id.rl_bottom);

		ViewGroup rootLayout = (ViewGroup) findViewById(R.id.root_rl_pl);
		passwordPanel = (RelativeLayout) findViewById(R.id.rl_ed_password);
		smsPanel = (RelativeLayout) findViewById(R.id.rl_ed_sms);
		passwordInput = (EditText) findViewById(R.id.jz_etPassword);
		protocolText = (TextView) findViewById(R.id.tvProtocol);
		loginButton = (Button) findViewById(R.id.jz_btn_login);
		verifyCodeTab = (TextView) findViewById(R.id.tv_verify_code);
		passwordLoginTab = (TextView) findViewById(R.id.tv_passsword_login);
		// "needPwdLogin" defaults to true; when it is false both mode tabs are hidden, and
		// switchLoginMode hides them again after each switch.
		if (!getIntent().getBooleanExtra("needPwdLogin",true)){
			verifyCodeTab.setVisibility(View.GONE);
			passwordLoginTab.setVisibility(View.GONE);
		}else{
			verifyCodeTab.setVisibility(View.VISIBLE);
			passwordLoginTab.setVisibility(View.VISIBLE);
		}

		// findViewById returns null when the current layout has no such view, hence the null
		// checks; with version code 171 the extra protocol text replaces the single-agreement row.
		if (171 == SdkManager.getInstance().getVersionCode()) {
			if (oneAgreeLayout != null) {
				oneAgreeLayout.setVisibility(View.GONE);
			}
			if (moreProtocolText != null) {
				moreProtocolText.setVisibility(View.VISIBLE);
			}
		} else {
			if (oneAgreeLayout != null) {
				oneAgreeLayout.setVisibility(View.VISIBLE);
			}
			if (moreProtocolText != null) {
				moreProtocolText.setVisibility(View.GONE);
			}
		}
		// Counts down 60 seconds with a tick each second; it is started only by refreshView.
		verifyCodeTimer = new VerifyCodeTimer(60 * 1000, 1000);
		agreementCheckBox = (CheckBox) findViewById(R.id.pl_checkbox_agreement);
		// Runs after all views used by the presenter have been found and before presenter.start,
		// which is called further down.
		presenter.init();
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The keyboard "go" action on the password field submits a password login with an
				// empty image code, just as the login button does.
				if(actionId == EditorInfo.IME_ACTION_GO) {
					presenter.loginWithPassword(accountInput.getText().toString(),
							passwordInput.getText().toString(), agreementCheckBox.isChecked(), "");
					handled=true;
				}
				return handled;
			}
		});
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// In password mode, login is enabled only when both account and password are
				// non-empty; otherwise it is disabled.
				if (s.length() == 0) {
					passwordFilled = false;
				} else {
					passwordFilled = true;
					if (loginMode() == 0) {
						if(accountFilled) {
							loginButton.setEnabled(true);
							return;
						}
					}
				}
				loginButton.setEnabled(false);

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		verifyCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The keyboard "go" action on the code field submits an SMS login, just as the
				// login button does in mode 1.
				if(actionId == EditorInfo.IME_ACTION_GO) {
					presenter.loginWithSms(phoneInput.getText().toString(),
							verifyCodeInput.getText().toString(), agreementCheckBox.isChecked(), loginStarted);
					handled=true;
				}
				return handled;
			}
		});
		presenter.start();
		// Runs while loginMode still holds its initial 1, so it checks the phone and code fields.
		// It can only enable buttons, never disable them.
		updateLoginButtonState();
		// Username, mobile and email login types open password mode (0); every other type,
		// including NONE and the third-party types, opens SMS mode (1).
		if (loginType == LoginType.USERNAME.getValue()
				|| loginType == LoginType.MOBILE.getValue()
				|| loginType == LoginType.EMAIL.getValue()) {
			loginMode = 0;
		} else {
			loginMode = 1;
		}
		// When password login is not allowed, the screen is forced into SMS mode whatever the
		// login type chose.
		if (!getIntent().getBooleanExtra("needPwdLogin",true)){
			switchLoginMode(1);
		}else{
			switchLoginMode(loginMode);
		}
		if (loginType == LoginType.WEIXIN.getValue()) {
			findViewById(R.id.hint_weixin).setVisibility(View.VISIBLE);
		} else if (loginType == LoginType.QQ.getValue()) {
			findViewById(R.id.hint_qq).setVisibility(View.VISIBLE);
		} else if (loginType == LoginType.WEIBO.getValue()) {
			findViewById(R.id.hint_weibo).setVisibility(View.VISIBLE);
		}
		// The version code is compared as the string "171". The register link is wired only then,
		// and a successful registration finishes this page through the same success path as a
		// login.
		if("171".equals(String.valueOf(SdkManager.getInstance().getVersionCode())) && null != registerText) {
			registerText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NeutronBundle jzBundle = BundleFactory.getInstance().createBundle("nt://sdk-user/register");
					jzBundle.setActivity(CcmLoginActivity.this);
					jzBundle.setCallBack(new NeutronCallBack() {
						@Override
						public void onDone(Object o) {
							finishPage();
						}

						@Override
						public void onError(Error error) {
							showToast(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG);
						}
					});
					NeutronRouter.getInstance().dispatch2(jzBundle);
				}
			});
		}
	}

	/**
	 * Set by the four text watchers; each watcher reads the partner flag of its own mode to decide
	 * whether login can be enabled.
	 */
	private boolean phoneFilled = false;
	private boolean accountFilled = false;
	private boolean passwordFilled = false;
	private boolean verifyFilled = false;
	private RelativeLayout passwordContainer;
	private TextView verifyCodeTab;

	private TextView passwordLoginTab;

	/**
	 * Shows the panel for the requested mode and hides the tab for the mode already active.
	 * INVISIBLE keeps that tab's space in the layout. A value other than 0 or 1 changes neither
	 * the panels nor this.loginMode.
	 */
	private void switchLoginMode(int loginMode) {
		if (loginMode == 0) {
			passwordPanel.setVisibility(View.VISIBLE);
			smsPanel.setVisibility(View.GONE);
			passwordLoginTab.setVisibility(View.INVISIBLE);
			verifyCodeTab.setVisibility(View.VISIBLE);
			// Clearing the fields fires their watchers, which set the filled flags to false and
			// disable the login button, so a fresh mode always starts with login disabled.
			accountInput.setText("");
			passwordInput.setText("");
			if (registerText != null) {
				registerText.setVisibility(View.VISIBLE);
			}
			this.loginMode = 0;
		} else if (loginMode == 1) {
			passwordPanel.setVisibility(View.GONE);
			smsPanel.setVisibility(View.VISIBLE);
			passwordLoginTab.setVisibility(View.VISIBLE);
			verifyCodeTab.setVisibility(View.INVISIBLE);
			verifyCodeInput.setText("");
			phoneInput.setText("");
			if (registerText != null) {
				registerText.setVisibility(View.GONE);
			}
			this.loginMode = 1;
		}
		// Runs after either branch, so the tab visibility set above is overridden whenever
		// password login is not allowed.
		if (!getIntent().getBooleanExtra("needPwdLogin",true)){
			verifyCodeTab.setVisibility(View.GONE);
			passwordLoginTab.setVisibility(View.GONE);
		}
	}

	/**
	 * Always re-enables the three third-party buttons at full opacity. It enables login, and the
	 * idle send button, only when both fields of the current mode have text. For example, an
	 * account "a" with an empty password changes nothing.
	 */
	private void updateLoginButtonState() {
		weixinButton.setEnabled(true);
		weixinButton.setAlpha(1.0f);
		qqButton.setEnabled(true);
		qqButton.setAlpha(1.0f);
		weiboButton.setEnabled(true);
		weiboButton.setAlpha(1.0f);
		if (loginMode() == 1) {
			if (phoneInput.getText().length() > 0 && verifyCodeInput.getText().length() > 0) {
				loginButton.setEnabled(true);
				if (StringSanitizer.isSame(sendVerifyCodeButton.getText().toString(), getResources().getString(R.string.send_verifycode))) {
					sendVerifyCodeButton.setEnabled(true);
				}
			}
		} else {
			if (accountInput.getText().length() > 0 && passwordInput.getText().length() > 0) {
				loginButton.setEnabled(true);
				if (StringSanitizer.isSame(sendVerifyCodeButton.getText().toString(), getResources().getString(R.string.send_verifycode))) {
					sendVerifyCodeButton.setEnabled(true);
				}
			}
		}
	}

	private void bindClickListeners() {
		findViewById(R.id.pl_back).setOnClickListener(this);
		verifyCodeTab.setOnClickListener(this);
		passwordLoginTab.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		findViewById(R.id.jz_etAccount).setOnClickListener(this);
		findViewById(R.id.iv_forget_password).setOnClickListener(this);
		protocolText.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		agreementCheckBox.setOnClickListener(this);
		bottomLayout.setOnClickListener(this);
	}

	/**
	 * Builds the history dropdown from the last three entries of presenter.getUsers(), newest
	 * first: with 5 users it shows indices 4, 3 and 2, and with 1 user only index 0. The caller
	 * caches the popup, so the list is built once.
	 */
	private PopupWindow createAccountPopup() {
		ListView listView = new ListView(CcmLoginActivity.this);
		ArrayList<String> data = new ArrayList<>();
		int len = presenter.getUsers().size();
		if (len >= 1) {
			data.add(presenter.getUsers().get(len - 1));
		}
		if (len >= 2) {
			data.add(presenter.getUsers().get(len - 2));
		}
		if (len >= 3) {
			data.add(presenter.getUsers().get(len - 3));
		}
		listView.setAdapter(new AccountPopupAdapter(data, this));
		listView.setDividerHeight(0);
		listView.setFocusableInTouchMode(true);
		// The popup is as wide as the account field at the moment it is built, so it lines up
		// under that field.
		PopupWindow popView = new PopupWindow(listView,
				accountInput.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		popView.setTouchable(true);
		popView.setOutsideTouchable(true);
		popView.setBackgroundDrawable(getResources().getDrawable(R.drawable.white));
		popView.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popView.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		return popView;
	}

	@Override
	public void onResult(String imgVercode) {
		if (loginMode == 1) {// 验证码
			verifyCodeInput.requestFocus();
			presenter.sendVerifyCode(phoneInput.getText().toString(),imgVercode);
		} else if (loginMode == 0) {
			presenter.loginWithPassword(accountInput.getText().toString(), passwordInput.getText().toString(), agreementCheckBox.isChecked(),imgVercode);
		}
		imageVerifyDialog.dismiss();
	}

	private void openForgetPassword() {
		NeutronBundle jzBundle = BundleFactory.getInstance().createBundle("nt://sdk-user/forgetPassword");
		jzBundle.setActivity(this);
		NeutronRouter.getInstance().dispatch2(jzBundle);
	}

	/**
	 * Creates the dialog lazily. The message is applied only when the dialog was not already
	 * showing, and an empty message keeps the dialog's own text.
	 */
	protected void showLoadingWithMessage(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
			if (!TextUtils.isEmpty(msg)) {
				loadingDialog.setLoadingText(msg);
			}
		}
	}

	@Override
	public void showLoading() {
		showLoadingWithMessage("");
	}

	@Override
	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Drops the dialog reference, so the next showLoadingWithMessage builds a new dialog.
		loadingDialog = null;
	}


	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void clearInput() {
		imageVerifyDialog = new ImageVerifyDialog(this,this);
		imageVerifyDialog.refreshImage(presenter.getTips());
		imageVerifyDialog.show();
	}

	@Override
	public void openUrl(String openUrl) {
		WebViewSdk.openUrl(this,openUrl);
	}


    @Override
    public void showAccountInfo(AgreementListResponse response) {
        // The checkbox starts in the state given by response.focus, and the agreement text links
        // become clickable through LinkMovementMethod.
        agreementCheckBox.setChecked(response.focus);
		protocolText.setText(presenter.buildAgreementText(response.agreements));
		protocolText.setMovementMethod(LinkMovementMethod.getInstance());
		if (SdkManager.getInstance().getVersionCode() == 171 && moreProtocolText != null) {
			moreProtocolText.setText(presenter.buildAgreementText(response.agreements));
			moreProtocolText.setMovementMethod(LinkMovementMethod.getInstance());
		}
    }

	/**
	 * Dispatches by view id. Most branches record a tracking event before asking the presenter to
	 * act; the login button branch picks the password or SMS call from the current mode.
	 */
	@Override
	public void onClick(View view) {
		int vId = view.getId();
		if (R.id.jz_btn_login == vId) {
			EventTracker.track("LOGIN_LOGIN");
			if (loginMode() == 0) {
				presenter.loginWithPassword(accountInput.getText().toString(), passwordInput.getText().toString(), agreementCheckBox.isChecked(),"");
			} else if (loginMode() == 1) {
				presenter.loginWithSms(phoneInput.getText().toString(), verifyCodeInput.getText().toString(), agreementCheckBox.isChecked(), loginStarted);
			}

		} else if (R.id.iv_weixin == vId) {
			EventTracker.track("LOGIN_OTHERS_WECHAT");
			presenter.loginWithThirdMethod(agreementCheckBox.isChecked(), LoginType.WEIXIN);
		}
		else if (R.id.rl_bottom == vId) {
			// The bottom area opens the second login screen only when the version code is 20;
			// otherwise the click does nothing.
			if (SdkManager.getInstance().getVersionCode() == 20){
				openSecondLoginActivity();
			}
		}
		else if (R.id.iv_qq == vId) {
			EventTracker.track("LOGIN_OTHERS_QQ");
			presenter.loginWithThirdMethod(agreementCheckBox.isChecked(),LoginType.QQ);

		} else if (R.id.iv_weibo == vId) {
			EventTracker.track("LOGIN_OTHERS_XINLANGWEIBO");
			presenter.loginWithThirdMethod(agreementCheckBox.isChecked(), LoginType.WEIBO);

		} else if (R.id.pl_back == vId) {
			onBackPressed();
		} else if (R.id.tv_verify_code == vId) {
			switchLoginMode(1);
		} else if (R.id.tv_passsword_login == vId) {
			switchLoginMode(0);

		} else if (R.id.tvProtocol == vId) {
			EventTracker.track("LOGIN_IN_AGREEMENT");
			LinkOpener.open(this,presenter.getProtocolUrl(),null);
		} else if (R.id.iv_forget_password == vId) {
			EventTracker.track("LOGIN_OTHERS_FORGET");
			openForgetPassword();
		} else if (R.id.tv_send_verifycode == vId) {
			EventTracker.track("LOGIN_GET_VERIFICATION_CODE");
			verifyCodeInput.requestFocus();
			presenter.sendVerifyCode(phoneInput.getText().toString(),"");
		} else if (R.id.pl_checkbox_agreement == vId) {
			// The click listener runs after the box has toggled, so isChecked() is the new state:
			// "agreestate" is "0" when it became checked and "1" when it became unchecked.
			if (agreementCheckBox.isChecked()){
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("agreestate","0");
				EventTracker.trackWithParams("LOGIN_AGREEMENT_AGREE",map);
			}else {
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("agreestate","1");
				EventTracker.trackWithParams("LOGIN_AGREEMENT_AGREE", map);
			}
			updateLoginButtonState();
		}else if (R.id.jz_etAccount == vId) {

		}
	}

    /**
     * Does nothing when there is no saved account. It hides the popup once the account field has
     * text; otherwise it shows the popup, creating it on first use.
     */
    public void showAccountPopup() {
        if (presenter.getUsers().size() == 0) {
            return;
        }
        if (accountInput.getText().length() > 0 && accountPopup != null) {
            accountPopup.dismiss();
        } else {
            if (accountPopup == null) {
                accountPopup = createAccountPopup();
            }
            accountPopup.showAsDropDown(findViewById(R.id.jz_etAccount));
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 1: -1 (RESULT_OK) switches to the mode in the "extra_login_mode" extra,
		// default 1; 0 (RESULT_CANCELED) clears the code field; -2 repeats the SMS login with the
		// current fields. Request code 7693 is the one used by openSecondLoginActivity.
		if (requestCode == 1) {
			switch (resultCode) {
				case -1:
					switchLoginMode(data.getIntExtra("extra_login_mode",
							1));
					break;
				case 0:
					verifyCodeInput.setText("");
					break;
				case -2:
					presenter.loginWithSms(phoneInput.getText().toString(), verifyCodeInput.getText().toString(), agreementCheckBox.isChecked(), loginStarted);
					break;
				default:
					break;
			}
		}else if(requestCode == 7693){
			switch (resultCode){
				case Activity.RESULT_OK:
					handleLoginSuccess(true);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Reuses one Toast, so a new message replaces the current one instead of queueing behind it.
	 */
	private void showToast(Context context, String text, int type) {
		if (toast == null) {
			toast = Toast.makeText(context, text, type);
		} else {
			toast.setText(text);
			toast.setDuration(type);
		}
		toast.show();
	}

	@Override
	public void showError(final String errorMsg) {
		showToast(CcmLoginActivity.this, errorMsg, Toast.LENGTH_SHORT);
	}


	private void hideKeyboard() {
		InputMethodManager inputMsg = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method is active and some view has focus,
		// because it needs that view's window token.
		if (null != inputMsg && inputMsg.isActive()) {
			View curView = getCurrentFocus();
			if (null != curView) {
				inputMsg.hideSoftInputFromWindow(curView.getWindowToken(), 0); // 强制隐藏键盘
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Stops the countdown and notifies the bridge of the cancel before closing. The listener
		// is cleared so a later success or cancel cannot report again.
		hideKeyboard();
		if (verifyCodeTimer != null) {
			verifyCodeTimer.cancel();
			verifyCodeTimer = null;
		}
		CcmLoginBridge bridge = CcmLoginBridgeHolder.getInstance().getListener();
		if (null != bridge) {
			bridge.onCancel();
			CcmLoginBridgeHolder.getInstance().setListener(null);
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The layout listener is what drives the keyboard handling in onLayoutChange.
		rootLayout.addOnLayoutChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		if (verifyCodeTimer != null) {
			verifyCodeTimer.cancel();
			verifyCodeTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
							   int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// A zero old or new bottom is ignored. With a 1920 px screen the threshold is 640, so a
		// bottom moving from 1800 to 1000 (a shrink of 800) counts as the keyboard opening: the
		// title and bottom areas are hidden and the content is anchored below the back button.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardHeightThreshold)) {
			findViewById(R.id.rl_title).setVisibility(View.GONE);
			findViewById(R.id.rl_bottom).setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.rl_content)
					.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, R.id.pl_back);
			findViewById(R.id.rl_content).setLayoutParams(lp);
			// Waits 200 ms on a worker thread, then, on the UI thread, shows the history popup
			// only if the account field still has focus.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(200);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (accountInput.isFocused()) {
									showAccountPopup();
								}
							}
						});
					} catch (Exception e) {}
				}
			}).start();
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardHeightThreshold)) {
			findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.rl_content)
					.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, R.id.rl_title);
			findViewById(R.id.rl_content).setLayoutParams(lp);
			if (accountPopup != null
					&& accountPopup.isShowing()) {
				accountPopup.dismiss();
			}
		}
	}

	public void openSecondLoginActivity(){
		Intent intent = new Intent(CcmLoginActivity.this,CcmLoginSecondActivity.class);
		intent.putExtra("hasThird", getIntent().getBooleanExtra("hasThird", true));
		// The "hasThird" flag is passed on unchanged. Request code 7693 routes a RESULT_OK back
		// into handleLoginSuccess(true).
		startActivityForResult(intent,7693);
	}

	/**
	 * Drives the send button label during the countdown. Because the label no longer equals
	 * send_verifycode while it runs, the phone watcher and updateLoginButtonState leave the button
	 * alone.
	 */
	protected class VerifyCodeTimer extends CountDownTimer {
		public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds by integer division: 59500 ms remaining is shown as 59.
			sendVerifyCodeButton.setText(String.format(CcmLoginActivity.this.getString(R.string.verifycode_count), String.valueOf(millisUntilFinished / 1000)));
		}

		@Override
		public void onFinish() {
			// Re-enables the button and restores the idle label, which lets the text watchers
			// manage the button again.
			sendVerifyCodeButton.setEnabled(true);
			sendVerifyCodeButton.setText(R.string.send_verifycode);
		}
	}

	@Override
	public void refreshView() {
		// The timer is null after back or destroy, so a late presenter callback cannot restart the
		// countdown.
		if (null != verifyCodeTimer) {
			verifyCodeTimer.start();
		}
	}

	@Override
	public void setButtonEnabled(boolean boo) {
		sendVerifyCodeButton.setEnabled(boo);
	}

	/*
	 * 登录完成
	 */
	@Override
	public void finishPage() {
		hideLoading();

		Toast.makeText(CcmLoginActivity.this,R.string.txtSucLogin, Toast.LENGTH_SHORT).show();

		CcmLoginBridge bridge = CcmLoginBridgeHolder.getInstance().getListener();
		if (null != bridge) {
			bridge.onSuccess();
			CcmLoginBridgeHolder.getInstance().setListener(null);
		}
		Point.logEvent("clrLoginSuccess");
		EventTracker.track("LOGIN_SUCCESS");
		if (SdkManager.getInstance().getVersionCode() == 20
				&& !SessionManager.getInstance().getUserInfo().isMobNumBound()) {
			NeutronBundle jzBundle = BundleFactory.getInstance().createBundle("nt://credit-sdk-user/gotoBindPhoneNum?isShowSkip=true");
			jzBundle.setActivity(this);
			NeutronRouter.getInstance().dispatch2(jzBundle);
		}
		finish();
	}

	/**
	 * Follows the same success path as finishPage, but hides the loading dialog only when
	 * needClose is false; the only call shown passes true.
	 */
	public  void handleLoginSuccess(boolean needClose) {
		if(!needClose){
			hideLoading();
		}
		Toast.makeText(CcmLoginActivity.this,R.string.txtSucLogin, Toast.LENGTH_SHORT).show();

		CcmLoginBridge bridge = CcmLoginBridgeHolder.getInstance().getListener();
		if (null != bridge) {
			bridge.onSuccess();
			CcmLoginBridgeHolder.getInstance().setListener(null);
		}
		Point.logEvent("clrLoginSuccess");
		EventTracker.track("LOGIN_SUCCESS");
		if (SdkManager.getInstance().getVersionCode() == 20
				&& !SessionManager.getInstance().getUserInfo().isMobNumBound()) {
			NeutronBundle jzBundle = BundleFactory.getInstance().createBundle("nt://credit-sdk-user/gotoBindPhoneNum?isShowSkip=true");
			jzBundle.setActivity(this);
			NeutronRouter.getInstance().dispatch2(jzBundle);
		}
		finish();
	}

	/**
	 * When both account and password are filled in password mode, it enables login, closes the
	 * popup and returns early. Otherwise it disables login; then, if history exists, non-empty
	 * text hides the popup (creating it if needed) and empty text shows a popup that already
	 * exists.
	 */
	private class AccountTextWatcher extends SimpleTextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				accountFilled = true;
				if (loginMode() == 0) {
					if (passwordFilled) {
						loginButton.setEnabled(true);
						if (accountPopup != null && accountPopup.isShowing()) {
							accountPopup.dismiss();
						}
						return;
					}
				}
			}else {
				accountFilled = false;
			}
			loginButton.setEnabled(false);
			/**
			 * 根据输入提示历史账号
			 */
			if (presenter.getUsers() == null
					|| presenter.getUsers().size() == 0) {
				return;
			}
			if (s.length() > 0) {
				if (accountPopup == null) {
					accountPopup = createAccountPopup();
				}
				if (accountPopup.isShowing()) {
					accountPopup.dismiss();
				}
			} else {
				if (accountPopup != null
						&& !accountPopup.isShowing()) {
					accountPopup.showAsDropDown(findViewById(R.id.jz_etAccount));
				}
			}
		}
	}

	/**
	 * Lists the saved accounts in the popup; the last row uses its own bottom layout.
	 */
	class AccountPopupAdapter extends BaseAdapter {

		private ArrayList<String> entries;
		private LayoutInflater inflater;

		public AccountPopupAdapter(ArrayList<String> Data, Context context) {
			this.entries = Data;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, and getItem returns null for any index out of range.
			return entries == null ? 0 : entries.size();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public Object getItem(int i) {
			return i >= 0 && i < getCount() ? entries.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			// A view is inflated, and its click listener attached, only when none is passed in to
			// reuse. The listener reads the row's text at click time, so a reused view still fills
			// in the right account.
			if (view == null) {
				if (position == getCount() - 1) {
					view = inflater.inflate(R.layout.clr_login_popwin_item_bottom, null);
				} else {
					view = inflater.inflate(R.layout.clr_login_popwin_item, null);
				}
				ViewGroup rootLayout = (ViewGroup) findViewById(R.id.root_rl_pl);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// Copies the chosen account into the field and puts the cursor at its end;
						// this fires AccountTextWatcher, which updates the login button and closes
						// the popup.
						accountInput.setText(((TextView) view.findViewById(R.id.tv)).getText());
						accountInput.setSelection(accountInput.getText().length());

						passwordContainer.setVisibility(View.VISIBLE);
					}
				});
			}
			((TextView) view.findViewById(R.id.tv)).setText((String) getItem(position));
			return view;
		}
	}
}
