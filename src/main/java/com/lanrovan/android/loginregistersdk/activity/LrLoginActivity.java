/*
 * Runs the SDK login screen: account and password login with an optional captcha image,
 * third-party login through authorization observables, and a relogin mode for a user already held
 * in the session. Every successful route passes through the static applyLoginResult, which stores
 * the new user in SessionManager and notifies listeners; finish then reports a logout to the
 * legacy listener if no login succeeded. Child screens for registration, account choice and
 * web-based third-party login are started with request codes 100, 1 and 2, and onActivityResult
 * feeds their results back into the same login path. Agreement texts and the unchecked-tap limit
 * arrive asynchronously from LoginApi.getAgreements and change how checkAgreement reacts.
 */
package com.lanrovan.android.loginregistersdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmetec.core.AnalyticsImpl;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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
import com.lanrovan.android.loginregistersdk.LegacyLoginListener;
import com.lanrovan.android.loginregistersdk.LegacyLoginManager;
import com.lanrovan.android.loginregistersdk.LoginSdk;
import com.lanrovan.android.loginregistersdk.LoginType;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.R;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.loginregistersdk.WacUserInfo;
import com.lanrovan.android.loginregistersdk.model.AgreementListResponse;
import com.lanrovan.android.loginregistersdk.model.UserAccount;
import com.lanrovan.android.loginregistersdk.model.UsersResponse;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.request.LoginBusinessError;
import com.lanrovan.android.loginregistersdk.request.ToastErrorListener;
import com.lanrovan.android.loginregistersdk.platform.PlatformChecker;
import com.lanrovan.android.loginregistersdk.e.AccountHistory;
import com.lanrovan.android.loginregistersdk.e.AppUtils;
import com.lanrovan.android.loginregistersdk.e.FileUtils;
import com.lanrovan.android.loginregistersdk.e.Md5Utils;
import com.lanrovan.android.loginregistersdk.e.Validator;
import com.lanrovan.android.loginregistersdk.widget.InputMethodAdjustRelativeLayout;
import com.lanrovan.android.loginregistersdk.widget.NoUnderlineClickableSpan;
import com.lanrovan.android.loginregistersdk.widget.SimpleTextWatcher;
import com.lanrovan.android.loginregistersdk.widget.UCenterDialog;
import com.lanrovan.android.monitorsdk.MonitorManager;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;
import com.soltabex.share.AuthResult;
import com.soltabex.share.AuthType;
import com.soltabex.share.IAuthInfo;
import com.soltabex.share.ShareController;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Screen that collects credentials, enforces agreement consent before any login, and closes with
 * RESULT_OK once a user has been stored in the session.
 */
@TrackingKey(value = "LrLoginActivity")
public class LrLoginActivity extends BaseActionBarActivity {

    /**
     * Created lazily on first need, because its width comes from the account field and is only
     * known after layout.
     */
    private PopupWindow accountPopup;
    /**
     * Selects the stock layout and the stock-only branches: register in the action-bar menu, no
     * tvRegister view, input-adjusting root view, different colors.
     */
    private static boolean stockStyle = false;
    /**
     * Stored accounts in the order they were saved; saveAccountHistory appends the latest account
     * at the end, so the newest entry is last.
     */
    private ArrayList<String> accountHistory;
    private ImageView clearAccountBtn, clearPwdBtn;
    private EditText accountEdit, pwdEdit;
    private LinearLayout otherLoginLayout;
    private TextView weixinLoginView, qqLoginView, sinaLoginView;
    private CheckBox agreementCheckBox;
    private TextView loginButton, protocolView;
    /**
     * Captcha token from the last business error; it is sent with the next password login and then
     * cleared.
     */
    private String codeTips;
    private ImageView gifView;
    /**
     * Used only to hide the agreement hint animation after it has played.
     */
    private Handler handler;
    private boolean showRegister;
    /**
     * Counts login attempts made while the agreement box is unchecked, compared against
     * maxUncheckedClicks in checkAgreement.
     */
    private int uncheckedClickCount = 0, linkColor;
    /**
     * Stays at Integer.MAX_VALUE until the agreement request succeeds, so until then an unchecked
     * box only triggers the animation and toast, never the dialog.
     */
    private int maxUncheckedClicks = Integer.MAX_VALUE;
    /**
     * Stays null until the agreement list arrives; shown as the message of the consent dialog.
     */
    private SpannableString agreementText;
    /**
     * True when this screen opened straight into a third-party flow; cancelling or failing that
     * flow then closes the screen instead of leaving the form.
     */
    private boolean thirdLoginStarted;
    /**
     * Static, so it is shared with applyLoginResult; onCreate resets it so each new screen starts
     * as not logged in.
     */
    private static boolean loginSuccess;

    /**
     * Reads the register flag and builds the views; the Handler must exist before initViews, since
     * checkAgreement can post to it once agreements load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginSuccess = false;
        // Defaults to true when the caller sets no extra.
        showRegister = getIntent().getBooleanExtra("extra-key-is-show-register", true);
        setContentView(stockStyle ? R.layout.lr_act_stock_login : R.layout.lr_act_login);
        handler = new Handler();
        initViews();
    }

    /**
     * The base activity is told to draw no action-bar underline.
     */
    @Override
    protected boolean showUnderline() {
        return false;
    }

    /**
     * Wires every view, then picks one of three account sources in order: the session user name,
     * the caller's default account, and finally the saved user for relogin, each later one
     * overwriting the earlier text.
     */
    private void initViews() {
        linkColor = getResources().getColor(R.color.lr_txt_blue);
        accountHistory = AccountHistory.loadAccounts();
        clearAccountBtn = (ImageView) findViewById(R.id.ivClearAccount);
        clearPwdBtn = (ImageView) findViewById(R.id.ivClearPwd);
        gifView = (ImageView) findViewById(R.id.iv_gif);
        accountEdit = (EditText) findViewById(R.id.etAccount);
        otherLoginLayout = (LinearLayout) findViewById(R.id.lrOtherAccountLogin);
        weixinLoginView = (TextView) findViewById(R.id.tvThirdWeiXin);
        qqLoginView = (TextView) findViewById(R.id.tvThirdQq);
        sinaLoginView = (TextView) findViewById(R.id.tvThirdSina);
        // Prefill from the session; the text watcher is attached afterwards, so this first setText
        // does not run the watcher.
        accountEdit.setText(SessionManager.getInstance().getUserInfo().getUserName());
        AccountTextWatcher accountTextWatcher = new AccountTextWatcher();
        accountEdit.addTextChangedListener(accountTextWatcher);

        pwdEdit = (EditText) findViewById(R.id.etPwd);
        // The keyboard's Go action logs in just like the button; returning true consumes only that
        // action and leaves other actions to the default handling.
        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    attemptLogin();
                    handled = true;
                }
                return handled;
            }
        });
        PwdTextWatcher pwdTextWatcher = new PwdTextWatcher();
        pwdEdit.addTextChangedListener(pwdTextWatcher);

        loginButton = (TextView) findViewById(R.id.tvLoginBtn);
        loginButton.setOnClickListener(this);
        // Starts disabled; the two text watchers enable it once both fields hold text.
        loginButton.setEnabled(false);
        String defAcc = getIntent().getStringExtra("extra-key-def-accounts");
        // A caller-supplied account is shown and, when the edit flag is false, locked in gray so
        // only the password can be typed.
        if (!TextUtils.isEmpty(defAcc)) {
            accountEdit.setText(defAcc);
            if (!getIntent().getBooleanExtra("extra-key-is-def-can-edit", true)) {
                accountEdit.setEnabled(false);
                accountEdit.setFocusable(false);
                accountEdit.setTextColor(getResources().getColor(R.color.lr_txt_gray_heavy));
            }
            pwdEdit.requestFocus();
        }

        agreementCheckBox = (CheckBox) findViewById(R.id.checkbox);
        protocolView = (TextView) findViewById(R.id.tvProtocol);
        // A transparent highlight hides the tap background when a clickable agreement link is
        // pressed.
        protocolView.setHighlightColor(getResources().getColor(android.R.color.transparent));

        findViewById(R.id.tvForget).setOnClickListener(this);
        findViewById(R.id.ivClearPwd).setOnClickListener(this);
        findViewById(R.id.ivClearAccount).setOnClickListener(this);
        findViewById(R.id.etAccount).setOnClickListener(this);
        // Any change to the checkbox hides the shake animation shown for a missing consent.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gifView.setVisibility(View.GONE);
            }
        });

        if (!stockStyle) {
            View tvRegister = findViewById(R.id.tvRegister);
            tvRegister.setVisibility(getIntent().getBooleanExtra("extra-key-is-show-register", true) ? View.VISIBLE : View.GONE);
            tvRegister.setOnClickListener(this);
        }

        // Each third-party button is shown and wired only when LoginSdk has auth info configured
        // for its AuthType; the others keep their layout visibility.
        if (getIntent().getBooleanExtra("extra-key-is-show-third", true)) {
            otherLoginLayout.setVisibility(View.VISIBLE);
            if (LoginSdk.getInstance().getAuthInfo(AuthType.TYPE_WEIXIN) != null) {
                weixinLoginView.setVisibility(View.VISIBLE);
                weixinLoginView.setOnClickListener(this);
            }
            if (LoginSdk.getInstance().getAuthInfo(AuthType.TYPE_QQ) != null) {
                qqLoginView.setVisibility(View.VISIBLE);
                qqLoginView.setOnClickListener(this);
            }
            if (LoginSdk.getInstance().getAuthInfo(AuthType.TYPE_SINA_WEIBO) != null) {
                sinaLoginView.setVisibility(View.VISIBLE);
                sinaLoginView.setOnClickListener(this);
            }
        } else {
            otherLoginLayout.setVisibility(View.GONE);
        }

        // Relogin mode: the account is fixed to the saved one, registration and third-party
        // buttons are hidden, and the saved login type is restarted, so a user saved through a
        // third party goes straight back into that flow.
        if (hasSavedUser()) {
            setTitle(R.string.lr_relogin);
            otherLoginLayout.setVisibility(View.GONE);
            if (!stockStyle) {
                findViewById(R.id.tvRegister).setVisibility(View.GONE);
            }
            String userName = getSavedAccount();
            accountEdit.setText(userName);
            accountEdit.setEnabled(false);
            accountEdit.setFocusable(false);
            accountEdit.setTextColor(getResources().getColor(R.color.lr_txt_gray_heavy));
            startLoginByType(SessionManager.getInstance().getUserInfo().getLoginType());
        } else {
            // Without a saved user the caller may ask for a login type; NORMAL, the default, keeps
            // the form.
            startLoginByType(LoginType.fromValue(getIntent().getIntExtra("extra_login_type", LoginType.NORMAL.getValue())));
        }

        if (stockStyle) {
            setupInputAdjust();
        }
        // Agreements are fetched last, after every view they update has been found.
        inflateBaseLayout();
    }

    /**
     * Hands the login button to the root InputMethodAdjustRelativeLayout through setAdjustView;
     * used only in the stock layout.
     */
    private void setupInputAdjust() {
        InputMethodAdjustRelativeLayout rootView = (InputMethodAdjustRelativeLayout) findViewById(R.id.container);
        View loginView = findViewById(R.id.tvLoginBtn);
        rootView.setAdjustView(loginView);
    }

    /**
     * True when the session holds any identity: a positive uid, a user name, an email, or a mobile
     * number that is also bound. An unbound mobile number alone does not count.
     */
    private static boolean hasSavedUser() {
        WacUserInfo userInfo = SessionManager.getInstance().getUserInfo();
        return userInfo.getUid() > 0 || !TextUtils.isEmpty(userInfo.getUserName()) || !TextUtils.isEmpty(userInfo.getEmail()) ||
                (!TextUtils.isEmpty(userInfo.getMobNum()) && userInfo.isMobNumBound());
    }

    /**
     * Picks the first non-empty of user name, email and mobile number, else an empty string; for
     * example, an empty user name and an email "a@b" gives "a@b".
     */
    private static String getSavedAccount() {
        WacUserInfo userInfo = SessionManager.getInstance().getUserInfo();
        return !TextUtils.isEmpty(userInfo.getUserName()) ? userInfo.getUserName() :
                !TextUtils.isEmpty(userInfo.getEmail()) ? userInfo.getEmail() :
                        !TextUtils.isEmpty(userInfo.getMobNum()) ? userInfo.getMobNum() : "";
    }

    /**
     * Routes taps by view id; register uses request code 100, matched in onActivityResult, and ids
     * not handled here go to the base activity.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.tvLoginBtn == vId) {
            //登录按钮
            attemptLogin();
        } else if (R.id.tvRegister == vId && !stockStyle) {
            //注册
            startActivityForResult(new Intent(this, LrRegisterActivity.class), 100);
            overridePendingTransition(R.anim.lr_open_enter, R.anim.lr_open_exit);
        } else if (R.id.tvForget == vId) {
            //找回密码
            startActivity(new Intent(this, LrChooseFindPwdWayActivity.class));
        } else if (R.id.tvThirdWeiXin == vId) {
            //微信登录
            if (checkAgreement()) {
                // The analytics event is sent after the flow has started, and only when the
                // agreement is checked.
                startThirdPartyLogin(LoginType.WEIXIN);
                AnalyticsImpl.onEvent("ThirdLoginWeiXin");
            }
        } else if (R.id.tvThirdQq == vId) {
            //QQ登录
            if (checkAgreement()) {
                startThirdPartyLogin(LoginType.QQ);
                AnalyticsImpl.onEvent("ThirdLoginQQ");
            }
        } else if (R.id.tvThirdSina == vId) {
            //微博登录
            if (checkAgreement()) {
                // A SINA login is refused with a toast only when the client app package is not
                // installed and PlatformChecker says the current SDK version code needs that app.
                int platForm = SdkManager.getInstance().getVersionCode();
                boolean isInstall = AppUtils.isAppInstalled(this, "com.sina.weibo");
                if (!isInstall && PlatformChecker.requiresClientApp(platForm)) {
                    LoginUtils.showToastResId(R.string.lr_weibo_not_found);
                } else {
                    startThirdPartyLogin(LoginType.SINA);
                    AnalyticsImpl.onEvent("ThirdLoginSina");
                }
            }
        } else if (R.id.ivClearAccount == vId) {
            accountEdit.setText("");
        } else if (R.id.ivClearPwd == vId) {
            pwdEdit.setText("");
        } else if (R.id.etAccount == vId) {
            // The history dropdown does nothing when there is no stored account.
            if (accountHistory.size() == 0) {
                return;
            }
            // With text in the field a tap hides an open dropdown; with an empty field, or when
            // none has been built yet, it builds the dropdown if needed and shows it below the
            // account field.
            if (accountEdit.getText().length() > 0 && accountPopup != null) {
                accountPopup.dismiss();
            } else {
                if (accountPopup == null) {
                    accountPopup = createAccountPopup();
                }
                accountPopup.showAsDropDown(findViewById(R.id.etAccount));
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Validates in order: account text, then password, then agreement; a failing step shows its
     * toast and stops, so checkAgreement's animation or dialog runs only once both fields are
     * filled.
     */
    final void attemptLogin() {
        String account = accountEdit.getText().toString();
        if (!Validator.hasText(account)) {//判断输入的账号不为空
            LoginUtils.showToastResId(R.string.lr_empty_account);
        } else {
            String pwd = pwdEdit.getText().toString();
            if (TextUtils.isEmpty(pwd)) {//判断输入的密码不为空
                LoginUtils.showToastResId(R.string.lr_empty_pwd);
            } else if (checkAgreement()) {//判断用户是否选中用户协议
                performLogin();
            }
        }
    }

    //假如没有勾选协议，弹窗提示或者弹窗文字提示, 若选择同意，则勾选
    private boolean checkAgreement() {
        boolean agreed;
        if (agreementCheckBox.isChecked()) {
            agreed = true;
        } else {
            uncheckedClickCount++;
            if (uncheckedClickCount <= maxUncheckedClicks) {
                //检查没有勾选协议时的抖动动画
                Glide.with(this).load(R.drawable.gif_checkbox).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<Integer, GlideDrawable>() {
                    // Accumulates the summed frame delays of the GIF, in the decoder's delay
                    // units.
                    private int totalDuration;

                    @Override
                    public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {
                        // Sums every frame delay and hides the view after twice that time,
                        // matching the 2 loops of the target; for example 10 frames of 50 ms give
                        // 500, so the view hides after 1000 ms.
                        gifView.setVisibility(View.VISIBLE);
                        GifDrawable drawable = (GifDrawable) resource;
                        GifDecoder decoder = drawable.getDecoder();
                        for (int i = 0; i < drawable.getFrameCount(); i++) {
                            totalDuration += decoder.getDelay(i);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gifView.setVisibility(View.GONE);
                            }
                        }, totalDuration * 2);
                        // Returning false lets Glide set the drawable on the target as usual.
                        return false;
                    }
                }).into(new GlideDrawableImageViewTarget(gifView, 2));
                LoginUtils.showToastResId(R.string.lr_toast_agreement);
            } else {
                // Shown once uncheckedClickCount exceeds maxUncheckedClicks; the message is the
                // agreement text built by buildAgreementText.
                new UCenterDialog.Builder().setTitle("温馨提示").setMessage(agreementText).setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        agreementCheckBox.setChecked(true);
                    }
                }).setNegativeButton("取消", null).create().show(this, "dialog");
            }
            agreed = false;
        }
        return agreed;
    }

    //使用用户名、密码、验证码登录
    private void performLogin() {
        String account = accountEdit.getText().toString().trim();   //用户名
        String pwd = pwdEdit.getText().toString().trim();           //密码
        showDefaultLoading();
        final EditText codeEdit = (EditText) findViewById(R.id.etCodes);//验证码
        LoginApi.loginByPassword(account, Md5Utils.md5(pwd).toLowerCase(),
                codeTips, codeEdit.getText().toString(), new Listener<UsersResponse>() {
                    @Override
                    public void onResponse(UsersResponse response) {
                        hideLoading();
                        for (UserAccount user : response.users) {
                            user.registered = true;     //已注册用户
                        }
                        handleLoginAccounts(response.users, LoginType.NORMAL);
                    }
                }, new ToastErrorListener() {
                    @Override
                    public void onErrorResponse(WacError error) {
                        // The base error handler runs first, then the loading view is hidden.
                        super.onErrorResponse(error);
                        hideLoading();
                        // A business error carries captcha tips: empty tips hide the captcha row,
                        // non-empty tips show a fresh image; error code 2899 also clears the typed
                        // captcha.
                        if (error.getVolleyError() instanceof LoginBusinessError) {
                            LoginBusinessError businessError = (LoginBusinessError) error.getVolleyError();
                            String tips = businessError.getTips();
                            showCodeImage(tips);    //重新获取验证码
                            if (businessError.getCode() == 2899) {
                                codeEdit.setText("");
                            }
                        }
                    }
                });
        // Cleared right after the request is issued, so a token is sent at most once; a later
        // error response can set a new one through showCodeImage.
        codeTips = null;
    }

    //显示用于登录的验证码图片
    private void showCodeImage(String tips) {
        if (TextUtils.isEmpty(tips)) {
            findViewById(R.id.rl_codes).setVisibility(View.GONE);
            findViewById(R.id.lr_divider_for_codes).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_codes).setVisibility(View.VISIBLE);
            findViewById(R.id.lr_divider_for_codes).setVisibility(View.VISIBLE);
            codeTips = tips;
            final ImageView tipImage = (ImageView) findViewById(R.id.iv_codes);
            final Listener<Bitmap> listener = new Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    tipImage.setImageBitmap(response);
                }
            };
            final ErrorListener errorListener = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            };
            tipImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginApi.loadBitmap(codeTips, listener, errorListener);
                }
            });
            LoginApi.loadBitmap(tips, listener, errorListener);
        }
    }

    //根据返回的账号数量，直接登录或进入账号选择
    private void handleLoginAccounts(ArrayList<UserAccount> users, LoginType loginType) {
        int count = FileUtils.sizeOf(users);
        if (count <= 0) {//数据错误判断
            LoginUtils.showToastResId(R.string.lr_data_error);
        } else if (users.size() == 1) {//单用户登录
            // Success and history saving happen only when applyLoginResult accepts the user;
            // otherwise the screen stays open.
            if (users.get(0) != null && applyLoginResult(users.get(0), loginType)) {
                setResult(Activity.RESULT_OK);
                saveAccountHistory();
                finish();
            }
        } else {//多用户登录
            Intent intent = new Intent(this, LrChooseAccountActivity.class);
            intent.putParcelableArrayListExtra("extra_key_accounts_input", users);
            intent.putExtra("extra_key_login_type", loginType.getValue());
            startActivityForResult(intent, 1);
        }
    }

    //根据登录方式，启动不同的登录界面
    private void startLoginByType(LoginType dataType) {
        if (dataType != null && LoginType.NORMAL != dataType && LoginType.NONE != dataType) {
            thirdLoginStarted = true;
            startThirdPartyLogin(dataType);
        }
    }

    //启动三方登录流程
    private void startThirdPartyLogin(final LoginType loginType) {
        if (loginType == LoginType.NORMAL) {//普通登录方式
            return;
        }
        if (loginType == LoginType.TECENT_WEIBO) {//腾讯微博
            Intent intent = new Intent(this, LrThirdLoginWebActivity.class);
            intent.putExtra("extra_type", 1);
            startActivityForResult(intent, 2);
            return;
        }
        AuthType authType = LoginType.toAuthTypeFromLoginType(loginType);
        if (authType == null) {//不支持的三方登录
            LoginUtils.showToastResId(R.string.lr_third_nonsupport);
            return;
        }
        IAuthInfo authInfo = LoginSdk.getInstance().getAuthInfo(authType);
        if (authInfo == null) {
            LoginUtils.showToastResId(R.string.lr_third_nonsupport);
            return;
        }
        showDefaultLoading();
        // The loading view stays up until the subscriber completes, fails, or the login request
        // answers.
        ShareController.getAuthObservable(this, authInfo).subscribe(new Subscriber() {
            // Set once any auth result arrives, so onCompleted can tell a cancelled authorization
            // from one that produced a result.
            private boolean completed = false;

            @Override
            public void onNext(Object obj) {
                handleAuthResult((AuthResult) obj);
            }

            @Override
            public void onCompleted() {
                hideLoading();
                // The screen closes only when no result arrived and it was opened for third-party login.
                if (!completed && thirdLoginStarted) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Shows the throwable's message when present, else the generic authorize-error
                // text; onError(null) from handleAuthResult therefore gets the generic text.
                LoginUtils.showToast(e != null && !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() :
                        getString(R.string.lr_third_authorize_error));
                hideLoading();
                if (thirdLoginStarted) {
                    finish();
                }
            }

            // A missing result or empty token is handled as an error; otherwise the optional auth
            // listener sees the result before the token is exchanged for a login.
            public void handleAuthResult(AuthResult authResult) {
                completed = true;
                if (authResult == null || TextUtils.isEmpty(authResult.getToken())) {
                    onError(null);
                    return;
                }
                if (LoginUtils.getAuthListener() != null) {
                    LoginUtils.getAuthListener().onAuthResult(authResult);
                }
                submitThirdPartyLogin(authResult.getSourceAccount(), authResult.getToken(), authResult.getRefreshToken(), loginType);
            }

            // Maps the login type to the sourceSystem code sent to LoginApi.loginThirdParty: SINA
            // 3, QQ 7, WEIXIN 114; any other type keeps -1 and gets a non-support toast.
            private void submitThirdPartyLogin(String account, String token, String reToken, final LoginType loginType) {
                int sourceSystem = -1;
                switch (loginType) {
                    case SINA:
                        sourceSystem = 3;
                        break;
                    case QQ:
                        sourceSystem = 7;
                        break;
                    case WEIXIN:
                        sourceSystem = 114;
                        break;
                }
                if (sourceSystem == -1) {
                    LoginUtils.showToastResId(R.string.lr_third_nonsupport);
                    return;
                }
                LoginApi.loginThirdParty(account, token, reToken, sourceSystem, new Listener<UsersResponse>() {
                    @Override
                    public void onResponse(UsersResponse loginResp) {
                        // Only the first returned account is used; an empty list or a refused
                        // account gives a data-error toast and keeps the screen open.
                        UserAccount resp = FileUtils.getItemAt(loginResp.users, 0);//取第一个用户数据
                        if (resp != null && applyLoginResult(resp, loginType)) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            LoginUtils.showToastResId(R.string.lr_data_error);
                        }
                        hideLoading();
                    }
                }, new ToastErrorListener() {
                    @Override
                    public void onErrorResponse(WacError error) {
                        super.onErrorResponse(error);
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Request 1 returns the chosen account and login type, request 2 is the web third-party login,
     * request 100 is registration; a cancelled web login closes this screen only when it was
     * opened for third-party login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 && data != null) {
                UserAccount account = data.getParcelableExtra("extra_key_accounts_output");
                int loginTypeValue = data.getIntExtra("extra_key_login_type", LoginType.NORMAL.getValue());
                loginWithChosenAccount(account, LoginType.fromTypeValue(loginTypeValue));
            } else if (requestCode == 2) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (requestCode == 100 && data != null) {
                // Registered accounts go through the same count-based handling, tagged as
                // REGISTER.
                ArrayList<UserAccount> accounts = data.getParcelableArrayListExtra("extra-key-accounts");  //获得注册用户信息
                handleLoginAccounts(accounts, LoginType.REGISTER);
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 2) {
            setResult(Activity.RESULT_CANCELED);
            if (thirdLoginStarted) {
                finish();
            }
        }
    }

    //使用选中的账号登录
    private void loginWithChosenAccount(UserAccount chooseAccount, final LoginType loginType) {
        if (chooseAccount == null) {
            LoginUtils.showToastResId(R.string.lr_data_error);
            return;
        }
        showDefaultLoading();
        LoginApi.loginByUid(chooseAccount.tips, chooseAccount.token,
                new Listener<UsersResponse>() {
                    @Override
                    public void onResponse(UsersResponse loginResp) {
                        UserAccount resp = FileUtils.getItemAt(loginResp.users, 0);//取第一个用户数据
                        if (resp != null && applyLoginResult(resp, loginType)) {
                            setResult(Activity.RESULT_OK);
                            // History is saved after applyLoginResult has stored the new user, so
                            // saveAccountHistory reads that user's email, phone and name.
                            saveAccountHistory();
                            finish();
                        } else {
                            LoginUtils.showToastResId(R.string.lr_data_error);
                        }
                        hideLoading();
                    }
                }, new ToastErrorListener() {
                    @Override
                    public void onErrorResponse(WacError error) {
                        super.onErrorResponse(error);
                        hideLoading();
                    }
                });
    }

    /**
     * Static so other screens can reuse it; returns true only when a non-null account was stored
     * in the session, and false for null or a mismatched account.
     */
    public static boolean applyLoginResult(UserAccount resp, LoginType loginType) {
        boolean success = false;
        if (resp != null) {
            SessionManager userMgr = SessionManager.getInstance();
            String oldUuid = userMgr.getUserInfo().getUuid();
            long oldUid = userMgr.getUserInfo().getUid();
            WacUserInfo newUser = new WacUserInfo(resp, loginType);
            userMgr.setRegistered(resp.registered);

            //登录帐号不一致，登录失败，并上报
            if (LoginSdk.getInstance().isRegisterEnabled() && SessionManager.getInstance().isLoggedIn()
                    && !(oldUuid.equalsIgnoreCase(newUser.getUuid()) || oldUid == newUser.getUid())) {
                String jsonReport = String.format("{\"oldUser\":%s, \"newUser\":%s}", userMgr.getUserInfo().toMap(), newUser.toMap());
                MonitorManager.reportPerformance("accountNotMatch", jsonReport);
                LoginUtils.showToastResId(R.string.lr_UserNotMatch);
            } else {
                LoginUtils.showToastResId(R.string.lr_login_suc);
                // The session is updated before the refresh calls and listeners run, so they see
                // the new user.
                userMgr.setUserInfo(newUser);
                LoginSdk.refreshHeadUrl();
                LoginSdk.fetchUserInfo(null, null, false);
                loginSuccess = true;
                // Forwards the old and new uuid so listeners can tell a switch from a relogin.
                LoginSdk.getInstance().getUserChangeForwarder().onUserChange(oldUuid, newUser.getUuid());
                LegacyLoginListener loginListener = LegacyLoginManager.getInstance().getListener();
                if (loginListener != null) {
                    // The legacy listener is notified once and then cleared, so finish will not
                    // report a logout afterwards.
                    loginListener.onLogin();
                    LegacyLoginManager.getInstance().setListener(null);
                }
                SdkManager.getInstance().onForeground();
                success = true;
            }
        }
        return success;
    }

    /**
     * Runs after every close path; with no successful login the legacy listener receives onLogout
     * and is cleared.
     */
    @Override
    public void finish() {
        super.finish();
        if (!loginSuccess) {
            LegacyLoginListener loginListener = LegacyLoginManager.getInstance().getListener();
            if (loginListener != null) {
                loginListener.onLogout();
                LegacyLoginManager.getInstance().setListener(null);
            }
        }
    }

    /**
     * Enables login when both fields have any raw text; the clear button depends on the trimmed
     * password, so spaces alone enable login but leave the clear button hidden.
     */
    private class PwdTextWatcher extends SimpleTextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            loginButton.setEnabled(accountEdit.getText().length() > 0 && s.length() > 0);
            String pwd = Validator.trimToEmpty(s);
            clearPwdBtn.setVisibility(TextUtils.isEmpty(pwd) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Mirrors the password rule for the button, and also keeps the clear button hidden in relogin
     * mode, where the field is locked.
     */
    private class AccountTextWatcher extends SimpleTextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            loginButton.setEnabled(pwdEdit.getText().length() > 0 && s.length() > 0);

            String account = Validator.trimToEmpty(s);
            clearAccountBtn.setVisibility(TextUtils.isEmpty(account) || hasSavedUser() ? View.INVISIBLE : View.VISIBLE);

            if (accountHistory == null || accountHistory.size() == 0) {
                return;
            }

            // Typing hides the history dropdown, while clearing the field brings it back; the
            // popup is only built once the field has a measured width.
            if (s.length() > 0) {
                if (accountPopup == null && accountEdit.getWidth() > 0) {
                    accountPopup = createAccountPopup();
                }
                if (accountPopup != null && accountPopup.isShowing()) {
                    accountPopup.dismiss();
                }
            } else if (accountPopup != null && !accountPopup.isShowing()) {
                accountPopup.showAsDropDown(findViewById(R.id.etAccount));
            }
        }
    }

    /**
     * Lists at most the three newest history entries, newest first; with 5 entries it shows
     * indexes 4, 3 and 2.
     */
    private PopupWindow createAccountPopup() {
        ListView listView = new ListView(LrLoginActivity.this);
        ArrayList<String> Data = new ArrayList<>();
        int len = accountHistory.size();
        if (len >= 1) {
            Data.add(accountHistory.get(len - 1));
        }
        if (len >= 2) {
            Data.add(accountHistory.get(len - 2));
        }
        if (len >= 3) {
            Data.add(accountHistory.get(len - 3));
        }
        listView.setAdapter(new PopupAccountAdapter(Data, LrLoginActivity.this));
        listView.setBackgroundResource(R.drawable.lr_white);
        listView.setSelector(getResources().getDrawable(R.drawable.lr_transparent));
        listView.setFocusableInTouchMode(true);
        // The popup is as wide as the account field and as tall as its rows.
        PopupWindow popView = new PopupWindow(listView, accountEdit.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popView.setTouchable(true);
        // Outside touches dismiss the popup; the background drawable is what lets the platform
        // detect those touches on older releases.
        popView.setOutsideTouchable(true);
        popView.setBackgroundDrawable(getResources().getDrawable(R.drawable.lr_white));
        // Lets the popup coexist with the soft keyboard so the account field keeps input.
        popView.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popView.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return popView;
    }

    /**
     * Adapter for the history dropdown; each row is a text view with a divider, and a tap copies
     * its text into the account field.
     */
    class PopupAccountAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<String> accounts;

        public PopupAccountAdapter(ArrayList<String> Data, Context context) {
            inflater = LayoutInflater.from(context);
            accounts = Data;
        }

        @Override
        public int getCount() {
            return accounts == null ? 0 : accounts.size();
        }

        @Override
        public Object getItem(int i) {
            // Out-of-range positions give null instead of throwing.
            return (i <0 || i >= getCount()) ? null : accounts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Listener and divider state are set only when a row is first inflated; the text is
            // refreshed on every call.
            if (view == null) {
                view = inflater.inflate(R.layout.lr_popwin_item, null);
                if (i == getCount() - 1) {
                    view.findViewById(R.id.divider).setVisibility(View.GONE);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        accountEdit.setText(((TextView) view.findViewById(R.id.tv)).getText());
                        // Moves the cursor after the copied account so further typing appends.
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                });
            }
            ((TextView) view.findViewById(R.id.tv)).setText((String) getItem(i));
            return view;
        }
    }

    /**
     * Removes the session email, phone, user name and the typed account from the history, then
     * appends the typed account, or else the first non-empty of email, phone and user name, so the
     * used account moves to the end without duplicates.
     */
    private void saveAccountHistory() {
        WacUserInfo wacUserInfo = SessionManager.getInstance().getUserInfo();
        String email = wacUserInfo.getEmail();
        String phone = wacUserInfo.getMobNum();
        String account = wacUserInfo.getUserName();
        String LoginAccount = accountEdit.getText().toString();

        if (!TextUtils.isEmpty(email) && accountHistory.contains(email)) {
            accountHistory.remove(email);
        }
        if (!TextUtils.isEmpty(phone) && accountHistory.contains(phone)) {
            accountHistory.remove(phone);
        }
        if (!TextUtils.isEmpty(account) && accountHistory.contains(account)) {
            accountHistory.remove(account);
        }
        if (!TextUtils.isEmpty(LoginAccount) && accountHistory.contains(LoginAccount)) {
            accountHistory.remove(LoginAccount);
        }

        if (!TextUtils.isEmpty(LoginAccount)) {
            accountHistory.add(LoginAccount);
        } else if (!TextUtils.isEmpty(email)) {
            accountHistory.add(email);
        } else if (!TextUtils.isEmpty(phone)) {
            accountHistory.add(phone);
        } else if (!TextUtils.isEmpty(account)) {
            accountHistory.add(account);
        }
        // The whole list is written back, including entries no longer shown in the dropdown.
        AccountHistory.saveAccounts(accountHistory);
    }

    /**
     * In stock style with registration allowed, the menu shows the register label, or an empty
     * text in relogin mode.
     */
    @Override
    protected String getMenuText() {
        if (showRegister && stockStyle) {
            return hasSavedUser() ? "" : getString(R.string.lr_register);
        }
        return super.getMenuText();
    }

    /**
     * Only stock style handles the menu, opening registration with the same request code 100 as
     * the tvRegister view.
     */
    @Override
    protected void onMenuClicked(int menuId) {
        if (stockStyle) {
            startActivityForResult(new Intent(this, LrRegisterActivity.class), 100);
            overridePendingTransition(R.anim.lr_open_enter, R.anim.lr_open_exit);
        }
    }

    @Override
    protected int getBackgroundColor() {
        return stockStyle ? R.color.lr_white : R.color.lr_main_bg;
    }

    @Override
    protected int getContentBgColor() {
        return android.R.color.transparent;
    }

    @Override
    protected int getActionBarColor() {
        return R.color.lr_white;
    }

    @Override
    protected int getAccentColor() {
        return stockStyle ? R.color.lr_blue : R.color.lr_txt_black;
    }

    /**
     * Fetches agreements once the views exist; the response sets the box's initial state, the
     * unchecked-tap limit, the clickable label and the dialog text, while a failure only toasts.
     */
    public void inflateBaseLayout() {
        LoginApi.getAgreements(new Listener<AgreementListResponse>() {
            @Override
            public void onResponse(AgreementListResponse response) {
                agreementCheckBox.setChecked(response.focus);
                maxUncheckedClicks = response.loginMax;
                protocolView.setText(buildAgreementSpan(response.agreements));
                protocolView.setMovementMethod(LinkMovementMethod.getInstance());
                buildAgreementText(response.agreements);
            }
        }, new WacErrorListener() {
            @Override
            public void onErrorResponse(WacError wacError) {
                LoginUtils.showToast(wacError.getErrMsg());
            }
        });
    }

    /**
     * Appends every agreement name after the prefix, recording each name's span; with the
     * 4-character prefix and names of 3 and 4 characters, the spans are 4 to 7 and 7 to 11. Only
     * agreements with a URL become clickable links that open WebViewSdk.
     */
    private SpannableString buildAgreementSpan(final List<AgreementListResponse.Agreement> agreementList) {
        StringBuilder checkboxContent = new StringBuilder("我已同意");
        int[] start = new int[agreementList.size()];
        int[] end = new int[agreementList.size()];
        for (int i = 0; i < agreementList.size(); i++) {
            start[i] = checkboxContent.length();
            checkboxContent.append(agreementList.get(i).agreementName);
            end[i] = checkboxContent.length();
        }
        SpannableString spanStr = new SpannableString(checkboxContent);
        for (int i = 0; i < start.length; i++) {
            // Captured as a final copy so the click handler opens the URL of its own agreement.
            final int finalI = i;
            if (!TextUtils.isEmpty(agreementList.get(finalI).agreementUrl)) {
                spanStr.setSpan(new LinkColorSpan() {
                    @Override
                    public void onClick(View widget) {
                        WebViewSdk.openUrl(LrLoginActivity.this, agreementList.get(finalI).agreementUrl);
                    }
                }, start[i], end[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanStr;
    }

    /**
     * Builds the dialog message the same way, with agreement names colored in linkColor but not
     * clickable.
     */
    private void buildAgreementText(final List<AgreementListResponse.Agreement> agreementList) {
        StringBuilder text = new StringBuilder("在继续操作前，需要您同意以下协议，以便我们为您提供服务和权益");
        int[] start = new int[agreementList.size()];
        int[] end = new int[agreementList.size()];
        for (int i = 0; i < agreementList.size(); i++) {
            start[i] = text.length();
            text.append(agreementList.get(i).agreementName);
            end[i] = text.length();
        }
        SpannableString spanStr = new SpannableString(text);
        for (int i = 0; i < start.length; i++) {
            spanStr.setSpan(new ForegroundColorSpan(linkColor), start[i], end[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        agreementText = spanStr;
    }

    /**
     * Clickable span drawn in linkColor, set after the base draw state so it replaces the default
     * link color.
     */
    abstract class LinkColorSpan extends NoUnderlineClickableSpan {
        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setColor(linkColor);
        }
    }
}
