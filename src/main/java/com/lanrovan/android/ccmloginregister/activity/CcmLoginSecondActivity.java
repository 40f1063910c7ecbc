/*
 * Password login screen that also offers WeChat, QQ and Weibo login: clicks and editor actions are
 * passed to AccountLoginPresenter, which reports back through the LoginActivityView methods, and
 * an image captcha dialog returns its code through ResultCallback. The account and password
 * watchers share the accountFilled and passwordFilled flags to enable the login button. History
 * accounts are loaded asynchronously through NeutronRouter. A popup under the account field lists
 * up to three of the most recent ones. It opens when a layout change shows the root view shrinking
 * by more than a third of the screen height, which is read as the keyboard opening, and it closes
 * when the view grows back.
 */
package com.lanrovan.android.ccmloginregister.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ccmloginregister.R;
import com.lanrovan.android.ccmloginregister.activity.presenter.AccountLoginPresenter;
import com.lanrovan.android.ccmloginregister.activity.view.LoginActivityView;
import com.lanrovan.android.ccmloginregister.dialog.ImageVerifyDialog;
import com.lanrovan.android.ccmloginregister.dialog.LoadingDialog;
import com.lanrovan.android.ccmloginregister.logintype.LoginType;
import com.lanrovan.android.ccmloginregister.ResultCallback;
import com.lanrovan.android.creditbaseui.tracking.EventTracker;
import com.lanrovan.android.loginregistersdk.model.AgreementListResponse;
import com.lanrovan.android.loginregistersdk.widget.SimpleTextWatcher;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.lib.link2.LinkOpener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CcmLoginSecondActivity extends Activity
        implements View.OnClickListener,
        View.OnLayoutChangeListener,
        LoginActivityView,
        ResultCallback {
    private Toast toast = null;
    private int screenHeight = 0;
    /**
     * Set in initViews to one third of the display height, for example 640 px on a 1920 px
     * display; a change in root bottom larger than this is read as the keyboard opening or
     * closing.
     */
    private int keyboardThreshold = 0;
    private boolean loginInProgress = false;
    private boolean accountFilled = false;
    private boolean passwordFilled = false;
    private boolean captchaShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clr_login_act2_new);

        // The presenter is created before initViews, which calls fetchAgreement and fetchConfig on
        // it.
        presenter = new AccountLoginPresenter(this);
        // A static flag, set true whenever this screen is created, that other code can read
        // without an instance.
        isActive = true;

        initViews();
        bindListeners();
    }

    public static boolean isActive;
    private EditText accountEdit;
    private EditText passwordEdit;
    private RelativeLayout passwordLayout;
    private RelativeLayout passwordContainer;
    private ImageVerifyDialog captchaDialog;
    private Button loginButton;
    private LoadingDialog loadingDialog;
    private ImageView weixinIcon;
    private ImageView qqIcon;
    private ImageView weiboIcon;
    private CheckBox agreeCheckBox;
    private TextView protocolView;
    private AccountLoginPresenter presenter;
    public View rootView;
    /**
     * Starts empty and is replaced as a whole by the loadHistoryAccounts callback; a popup copies
     * from whatever the list holds at the moment it is built.
     */
    private ArrayList<String> historyAccounts;  //历史账号的保存

    /**
     * Created lazily and then reused, so its rows stay as they were when it was first built.
     */
    private PopupWindow historyPopup;

    private void initViews() {

        rootView = findViewById(R.id.root_rl_pl);
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        keyboardThreshold = screenHeight / 3;//阀值设置为屏幕高度的1/3

        historyAccounts = new ArrayList<String>();//历史账号的保存
        //加载历史账号
        loadHistoryAccounts();

        //输入框
        accountEdit = (EditText) findViewById(R.id.jz_etAccount);
        //监听输入框文本变化---根据变化做界面变更
        AccountTextWatcher accountTextWatcher = new AccountTextWatcher();
        accountEdit.addTextChangedListener(accountTextWatcher);
        // 给输入框设置键盘事件监听
        accountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Returning true on Next while the dropdown is open consumes the action: the first
                // Next only closes the list, and a second Next moves focus on.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // 如果显示了下拉框则取消
                    if (historyPopup != null && historyPopup.isShowing()) {
                        historyPopup.dismiss();
                        handled = true;
                    }
                }

                return handled;
            }
        });

        // "hasThird" defaults to true; only an explicit false hides both third-party login
        // sections.
        if (!getIntent().getBooleanExtra("hasThird", true)) {
            findViewById(R.id.pl_ll_thirdlogin).setVisibility(View.GONE);
            findViewById(R.id.rl_third_login).setVisibility(View.GONE);
        } else {
            findViewById(R.id.pl_ll_thirdlogin).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_third_login).setVisibility(View.VISIBLE);
        }

        passwordLayout = (RelativeLayout) findViewById(R.id.pl_rl_etPassword);
        weixinIcon = (ImageView) findViewById(R.id.iv_weixin);
        qqIcon = (ImageView) findViewById(R.id.iv_qq);
        weiboIcon = (ImageView) findViewById(R.id.iv_weibo);
        ViewGroup root = (ViewGroup) findViewById(R.id.root_rl_pl);
        passwordContainer = (RelativeLayout) findViewById(R.id.rl_ed_password);
        passwordEdit = (EditText) findViewById(R.id.jz_etPassword);
        protocolView = (TextView) findViewById(R.id.tvProtocol);
        loginButton = (Button) findViewById(R.id.jz_btn_login);
        agreeCheckBox = (CheckBox) findViewById(R.id.pl_checkbox_agreement);
        presenter.fetchAgreement();

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // 点完成，登录
                    presenter.loginWithPassword(accountEdit.getText().toString(), passwordEdit.getText().toString(), agreeCheckBox.isChecked(), "");
                    handled = true;
                }

                return handled;
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the account watcher: login is enabled only when both flags are true, and
                // it is disabled otherwise.
                if (s.length() == 0) {
                    passwordFilled = false;
                } else {
                    passwordFilled = true;

                    if (accountFilled) {
                        loginButton.setEnabled(true);
                        return;
                    }
                }

                loginButton.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Enables the third-party icons at full opacity; the login button is enabled only when
        // both fields already have text.
        presenter.fetchConfig();
        updateLoginButton();//更新登录按钮，及登录方式的显示
        // Emptying both fields fires the watchers, which clear the flags and disable the login
        // button.
        clearInputs();//清除输入
    }

    private void clearInputs() {
        passwordContainer.setVisibility(View.VISIBLE);
        accountEdit.setText("");
        passwordEdit.setText("");
    }

    /**
     * This method can only enable the login button, never disable it; the watchers handle
     * disabling.
     */
    private void updateLoginButton() {
        weixinIcon.setEnabled(true);
        weixinIcon.setAlpha(1.0f);
        qqIcon.setEnabled(true);
        qqIcon.setAlpha(1.0f);
        weiboIcon.setEnabled(true);
        weiboIcon.setAlpha(1.0f);
        if ((accountEdit.getText().length() > 0 && passwordEdit.getText().length() > 0)) {
            loginButton.setEnabled(true);
        }
    }

    private void bindListeners() {
        // Every listed view uses the single onClick below, which branches on the view id.
        findViewById(R.id.pl_back).setOnClickListener(this);
        weixinIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        findViewById(R.id.jz_etAccount).setOnClickListener(this);
        findViewById(R.id.iv_forget_password).setOnClickListener(this);
        protocolView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);
    }

    /**
     * 加载历史保存的账号
     */
    private void loadHistoryAccounts() {
        // The route result is expected to be a JSON string whose "accounts" field holds a JSON
        // array of account strings.
        NeutronBundle bundle = BundleFactory.getInstance().createBundle("nt://sdk-user/getHistoryAccounts");
        bundle.setCallBack(new NeutronCallBack() {
            @Override
            public void onDone(Object t) {
                //解析结果
                try {
                    Gson gson = new Gson();
                    // When "accounts" is missing, optString gives an empty string, which Gson
                    // turns into null, so historyAccounts can become null; the account watcher
                    // checks for that.
                    String accounts = new JSONObject((String) t).optString("accounts");
                    historyAccounts = (ArrayList<String>) gson.fromJson(accounts, new TypeToken<ArrayList<String>>() {
                    }.getType());
                } catch (JSONException e) {
                    // On a JSON parse error the earlier list is kept.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Error e) {

            }
        });
        bundle.setActivity(this);
        NeutronRouter.getInstance().dispatch2(bundle);
    }

    private PopupWindow createHistoryPopup() {
        ListView listView = new ListView(this);
        final ArrayList<String> data = new ArrayList<String>();
        // Takes the last three entries in reverse order: for [a, b, c, d] the popup shows d, c, b;
        // with fewer entries it shows only those.
        int len = historyAccounts.size();//取最近的三个账号记录
        if (len >= 1) data.add(historyAccounts.get(len - 1));
        if (len >= 2) data.add(historyAccounts.get(len - 2));
        if (len >= 3) data.add(historyAccounts.get(len - 3));

        listView.setAdapter(new HistoryAccountAdapter(data, this));
        listView.setDividerHeight(0);
        listView.setFocusableInTouchMode(true);
        // The popup is as wide as the account field, so that field must already be laid out when
        // the popup is first built.
        PopupWindow popView = new PopupWindow(listView,
                accountEdit.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);   // 创建一个PopuWidow对象
        popView.setTouchable(true);
        // Together with the background drawable set next, this lets a touch outside the popup
        // dismiss it.
        popView.setOutsideTouchable(true);//触控屏幕
        popView.setBackgroundDrawable(getResources().getDrawable(R.drawable.white));   // 设置背景图片
        popView.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // INPUT_METHOD_NEEDED lets the popup stay usable while the soft keyboard is open.
        popView.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        return popView;
    }

    @Override
    public void onResult(String code) {
        // The captcha dialog hands back the typed code, and login is retried with the current
        // account, password and agreement state plus that code.
        presenter.loginWithPassword(accountEdit.getText().toString(), passwordEdit.getText().toString(), agreeCheckBox.isChecked(), code);

        captchaDialog.dismiss();
    }

    protected void showLoadingWithMessage(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // If the dialog is already showing, the new message is not applied.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            if (!TextUtils.isEmpty(message))
                loadingDialog.setLoadingText(message);
        }
    }

    @Override
    public void showLoading() {
        showLoadingWithMessage("");
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void clearInput() {
        // Each call builds a new captcha dialog, loaded with the image for the presenter's phone;
        // onResult dismisses the latest one.
        captchaDialog = new ImageVerifyDialog(this, this);
        captchaDialog.refreshImage(presenter.getPhone());
        captchaDialog.show();
    }

    @Override
    public void openUrl(String url) {
        WebViewSdk.openUrl(this, url);
    }

    @Override
    public void showAccountInfo(AgreementListResponse agreementListResponse) {
        // The response's focus value presets the agreement checkbox.
        agreeCheckBox.setChecked(agreementListResponse.focus);
        protocolView.setText(presenter.buildAgreementText(agreementListResponse.agreements));
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void setButtonEnabled(boolean enabled) {

    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared so that the next showLoading creates a fresh dialog.
        loadingDialog = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.jz_btn_login == id) { //账号密码登录
            EventTracker.track("LOGIN_LOGIN_OTHERS");
            presenter.loginWithPassword(accountEdit.getText().toString(), passwordEdit.getText().toString(), agreeCheckBox.isChecked(), "");
        } else if (R.id.iv_weixin == id) {  //第三方登录----微信
            EventTracker.track("LOGIN_OTHERS_WECHAT");
            presenter.loginWithThirdMethod(agreeCheckBox.isChecked(), LoginType.WEIXIN);
        } else if (R.id.iv_qq == id) {  //第三方登录----QQ
            EventTracker.track("LOGIN_OTHERS_QQ");
            presenter.loginWithThirdMethod(agreeCheckBox.isChecked(), LoginType.QQ);
        } else if (R.id.iv_weibo == id) {  //第三方登录----微博
            EventTracker.track("LOGIN_OTHERS_XINLANGWEIBO");
            presenter.loginWithThirdMethod(agreeCheckBox.isChecked(), LoginType.WEIBO);
        } else if (R.id.pl_back == id) {
            onBackPressed();
        } else if (R.id.tvProtocol == id) {
            // Tapping the protocol text opens the link returned by presenter.getTips.
            LinkOpener.open(this, presenter.getTips(), null);
        } else if (R.id.iv_forget_password == id) { //忘记密码
            EventTracker.track("LOGIN_OTHERS_FORGET");
            presenter.initLogin();
        } else if (R.id.pl_checkbox_agreement == id) {
            // A checkbox tap re-runs the icon and login-button refresh.
            updateLoginButton();
        } else if (R.id.jz_etAccount == id) {
        }
    }

    //显示弹框，选择历史账号
    public void showHistoryPopup() {

        // With no history there is nothing to show.
        if (historyAccounts.size() == 0) return;
        // If the field has text, an existing popup is closed; otherwise the popup is built if
        // needed and dropped below the account field.
        if (accountEdit.getText().length() > 0 && historyPopup != null) {
            historyPopup.dismiss();
        } else {
            if (historyPopup == null) {
                historyPopup = createHistoryPopup();
            }

            historyPopup.showAsDropDown(findViewById(R.id.jz_etAccount));//展示历史账号
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK clears the inputs; every other result is ignored.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        clearInputs();
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
        }
    }

    class HistoryAccountAdapter extends BaseAdapter {

        private ArrayList<String> accounts;
        private LayoutInflater inflater;

        public HistoryAccountAdapter(ArrayList<String> Data, Context context) {
            super();
            accounts = Data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return (accounts == null) ? 0 : accounts.size();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            if (position >= 0 && position < getCount())
                return accounts.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // The last row gets the bottom layout when it is first inflated; a recycled view
                // keeps whichever layout it was built with.
                if (position == getCount() - 1) {
                    convertView = inflater.inflate(R.layout.clr_login_popwin_item_bottom, null);
                } else {
                    convertView = inflater.inflate(R.layout.clr_login_popwin_item, null);
                }
                ViewGroup root = (ViewGroup) findViewById(R.id.root_rl_pl);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the tapped account into the field and puts the cursor at its end;
                        // setText also runs AccountTextWatcher, which closes the popup because the
                        // text is now non-empty.
                        accountEdit.setText(((TextView) v.findViewById(R.id.tv)).getText());
                        accountEdit.setSelection(accountEdit.getText().length());
                        passwordLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
            ((TextView) convertView.findViewById(R.id.tv)).setText((String) getItem(position));
            return convertView;
        }
    }

    private class AccountTextWatcher extends SimpleTextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                accountFilled = true;

                if (passwordFilled) {
                    loginButton.setEnabled(true);
                    return;
                }
            } else {
                accountFilled = false;
            }

            // Reached whenever either field is empty.
            loginButton.setEnabled(false);
            // The popup logic below runs only when there is history.
            if (historyAccounts == null || historyAccounts.size() == 0) return;
            // Typing hides the popup, and clearing the field shows it again, but only if it was
            // created before.
            if (s.length() > 0) {
                if (historyPopup == null) {
                    historyPopup = createHistoryPopup();
                }

                if (historyPopup.isShowing()) {
                    historyPopup.dismiss();
                }
            } else {
                if (historyPopup != null && !historyPopup.isShowing()) {
                    historyPopup.showAsDropDown(findViewById(R.id.jz_etAccount));
                }
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null && imm.isActive()) {
            View view = getCurrentFocus();

            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden first so it does not stay open over the previous screen.
        hideKeyboard();

        super.onBackPressed();
    }

    @Override
    public void finishPage() {
        hideLoading();
        // RESULT_OK tells the calling screen that login finished.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Layout changes are watched from resume onward to detect the keyboard.
        rootView.addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, final int left, final int top, final int right, final int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //监听键盘是否呼出，以此来确定展示软键盘上方的l历史账号
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {
            // Hides the title and moves the content up under the back button while the keyboard is
            // open.
            findViewById(R.id.rl_title).setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.rl_content).getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.pl_back);
            findViewById(R.id.rl_content).setLayoutParams(lp);
            // Waits 200 ms off the UI thread and then posts back to it, so the popup is shown
            // after the layout has settled, and only if the account field still has focus.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (accountEdit.isFocused()) {
                                    showHistoryPopup();
                                }
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            }).start();
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {
            findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.rl_content).getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.rl_title);
            findViewById(R.id.rl_content).setLayoutParams(lp);
            if (historyPopup != null && historyPopup.isShowing()) {
                historyPopup.dismiss();
            }
        }
    }

    @Override
    public void showError(String message) {
        // Reuses one toast so a new error replaces the text of the one on screen.
        if (toast == null) {
            toast = Toast.makeText(this, message,
                    Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toast.show();
    }
}
