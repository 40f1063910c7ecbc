/*
 * Handles the main login screen for SMS-code, password and third-party login, and for requesting
 * SMS codes. Input checks run first; requests then go through a LoginRequests model, and the JSON
 * "status" of each reply decides which view calls are made or which activity is opened. The
 * presenter also keeps the latest agreement list in agreements. init fills it through the model
 * and start fills it through LoginApi, so whichever reply arrives last is the one kept. Failures
 * are reported under "LOGIN_FAILED", some through model.dispatch and some directly through
 * EventTracker.
 */
package com.lanrovan.android.ccmloginregister.activity.presenter;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.ccmloginregister.R;
import com.lanrovan.android.ccmloginregister.activity.CcmBindPhoneActivity;
import com.lanrovan.android.ccmloginregister.activity.ConfirmAccountActivity;
import com.lanrovan.android.ccmloginregister.activity.api.LoginRequests;
import com.lanrovan.android.ccmloginregister.activity.view.LoginActivityView;
import com.lanrovan.android.ccmloginregister.logintype.LoginType;
import com.lanrovan.android.creditbaseui.tracking.EventTracker;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.android.loginregistersdk.model.AgreementListResponse;
import com.lanrovan.android.loginregistersdk.WacUserInfo;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.widget.NoUnderlineClickableSpan;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.lib.common.sdk.SdkManager;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {

    LoginActivityView view;
    LoginRequests model;
    /**
     * Null until an agreement fetch succeeds, then replaced by each later reply from either
     * fetchAgreement or fetchConfig.
     */
    private AgreementListResponse agreements;
    public LoginPresenter(LoginActivityView view) {
        this.view = view;
        model = new LoginRequests();
    }

    /**
     * Requests the agreement list through the model.
     */
    public void init() {
        fetchAgreement();
    }

    /**
     * Requests the agreement list through LoginApi. It writes the same field as init, so the later
     * reply wins.
     */
    public void start() {
        fetchConfig();
    }

    /**
     * Returns null when no list has arrived yet or the list is empty. Otherwise it returns the
     * first agreement's URL, which may itself be empty.
     */
    public String getProtocolUrl() {
        return agreements == null || agreements.agreements == null || agreements.agreements.isEmpty()
                ? null : agreements.agreements.get(0).agreementUrl;
    }

    /**
     * History accounts come straight from the model.
     */
    public ArrayList<String> getUsers() {
        return model.getHistoryAccounts();
    }

    /**
     * Reads model.getTips(), while getTips reads model.getTipsCache(), so the two methods ask the
     * model for different values.
     */
    public String getPhone() {
       return model.getTips();
    }

    /**
     * Receives the "tips" field of "imgVercode" and "authFailed" replies.
     */
    public void saveTips(String tips) {
        model.setTips(tips);
    }

    public String getTips() {
        return model.getTipsCache();
    }

    /**
     * "signin" is tracked before any check, so every attempt is counted, even one that fails
     * validation. Checks then run in order: phone, code, agreement, and only the first failure is
     * shown. No loading indicator is used on this path.
     */
    public void loginWithSms (final String phoneNum, String verifyCode, boolean isAgreed, boolean needSelect) {
        EventTracker.track("signin");
        if (TextUtils.isEmpty(phoneNum)) {
            view.showError(LoginUtils.getStringById(R.string.jz_lr_account_sms));
        } else if (TextUtils.isEmpty(verifyCode)) {
            view.showError(LoginUtils.getStringById(R.string.jz_lr_verifycode_sms));
        } else if (!isAgreed) {
            view.showError(LoginUtils.getStringById(R.string.jz_pl_uncheck_agreement));
        } else {
            EventTracker.track("clrSmsLoginClick");
            model.loginWithSms(phoneNum, verifyCode, isAgreed, needSelect, new NeutronCallBack() {
                @Override
                public void onDone(Object o) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) o);
                        if (jsonObject.optString("status").equals("success")) {
                            view.finishPage();
                        } else if (jsonObject.optString("status").equals("oldUser")){
                            HashMap<String, String> map = new HashMap<>();
                            map.put("loginstate", "oldUser");
                            EventTracker.trackWithParams("LOGIN_FAILED", map);
                            Intent intent = new Intent(view.getActivity(), ConfirmAccountActivity.class);
                            intent.putExtra("extra_user_name", phoneNum);
                            view.getActivity().startActivityForResult(intent, 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(Error error) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("loginstate", error.getMessage());
                    model.dispatch("LOGIN_FAILED", map);
                    view.showError(error.getMessage());
                }
            }, view.getActivity());
        }
    }

    /**
     * Compared with the SMS path, there is one extra check: when SdkManager reports version code
     * 171, the account must be exactly 11 characters. For example, a 10-character account then
     * shows jz_lr_phonenum_error, while under any other version code a non-empty account passes
     * this check.
     */
    public void loginWithPassword(final String account, String pwd, boolean isAgreed, String imgVercode) {
        if (TextUtils.isEmpty(account)) {
            view.showError(LoginUtils.getStringById(R.string.clr_account));
        } else if (SdkManager.getInstance().getVersionCode() == 171 && account.length() != 11) {
            view.showError(LoginUtils.getStringById(R.string.jz_lr_phonenum_error));
        } else if (TextUtils.isEmpty(pwd)) {
            view.showError(LoginUtils.getStringById(R.string.jz_lr_empty_pwd));
        } else if (!isAgreed) {
            view.showError(LoginUtils.getStringById(R.string.jz_pl_uncheck_agreement));
        } else {
            EventTracker.track("clrPwdLoginClick");
            // Every failure branch hides the loading indicator again; success closes the page
            // instead.
            view.showLoading();
            model.loginWithPassword(account, pwd, isAgreed, imgVercode, new NeutronCallBack() {
                @Override
                public void onDone(Object o) {
                    try {
                        // A reply that is not valid JSON only prints a stack trace, and a missing
                        // status matches no branch.
                        JSONObject jsonObject = new JSONObject((String) o);
                        if (jsonObject.optString("status").equals("success")) {
                            view.finishPage();
                        } else if (jsonObject.optString("status").equals("imgVercode")) {
                            view.hideLoading();
                            saveTips(jsonObject.optString("tips"));
                            view.clearInput();
                            HashMap<String, String> map = new HashMap<>();
                            map.put("loginstate", "clrErrPwdLoginCapt");
                            model.dispatch("LOGIN_FAILED", map);
                        } else if (jsonObject.optString("status").equals("authFailed")) {
                            view.hideLoading();
                            String mMsg = jsonObject.optString("msg");
                            if (!TextUtils.isEmpty(mMsg)) {
                                view.showError(mMsg);
                            }
                            saveTips(jsonObject.optString("tips"));
                            HashMap<String, String> map = new HashMap<>();
                            map.put("loginstate", "authFailed:" + mMsg);
                            model.dispatch("LOGIN_FAILED", map);
                        } else if (jsonObject.optString("status").equals("multipleUser")) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("loginstate", "authFailed:clrErrPwdLoginMultiUser");
                            model.dispatch("LOGIN_FAILED", map);
                            view.hideLoading();
                            JSONArray users = jsonObject.optJSONArray("users");
                            bindUsers(account, users.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(Error error) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("loginstate", "onServiceError:" + error.getMessage());
                    EventTracker.trackWithParams("LOGIN_FAILED", map);
                    view.showError(error.getMessage());
                    view.hideLoading();
                }
            }, view.getActivity());
        }
    }

    /**
     * Sends the candidate list through model.chooseUser and closes the page only on "success". On
     * error it uses the pl_third_authorize_error fallback when the message is missing, and it both
     * reports and hides the loading indicator.
     */
    public void bindUsers(String username, String users) {
        model.chooseUser(username, users, new NeutronCallBack() {
            @Override
            public void onDone(Object o) {
                try {
                    JSONObject jsonObject = new JSONObject((String) o);
                    if (jsonObject.optString("status").equals("success")) {
                        view.finishPage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Error error) {
                view.showError(error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : LoginUtils.getStringById(R.string.pl_third_authorize_error));
                HashMap<String, String> map = new HashMap<>();
                map.put("loginstate", error != null && !TextUtils.isEmpty(error.getMessage()) ?
                        error.getMessage() : LoginUtils.getStringById(R.string.pl_third_authorize_error));
                model.dispatch("LOGIN_FAILED", map);
                view.hideLoading();
            }
        }, view.getActivity());

    }

    //用户协议的富文本
    public SpannableString buildAgreementText(final List<AgreementListResponse.Agreement> agreementList) {
        // Names are joined with no separator, and start/end hold each name's range. For example,
        // "Terms" and "Privacy" give "TermsPrivacy" with ranges 0–5 and 5–12. An empty list yields
        // empty text.
        final StringBuilder checkboxContent = new StringBuilder("");
        final int[] start = new int[agreementList.size()];
        final int[] end = new int[agreementList.size()];

        for (int i = 0; i < agreementList.size(); i++) {
            start[i] = checkboxContent.length();
            checkboxContent.append(agreementList.get(i).agreementName);
            end[i] = checkboxContent.length();
        }
        SpannableString spanStr = new SpannableString(checkboxContent);


        //超链接跳转
        for (int i = 0; i < start.length; i++) {
            // The anonymous span can only capture an effectively final variable, so the loop index
            // is copied here.
            final int finalI = i;
            // Agreements without a URL stay plain text. A click passes the URL to view.openUrl.
            if (!TextUtils.isEmpty(agreementList.get(finalI).agreementUrl)){
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a name outside
                // its link.
                spanStr.setSpan(new AgreementLinkSpan() {
                    @Override
                    public void onClick(View widget) {
                        view.openUrl(agreementList.get(finalI).agreementUrl);
                    }
                }, start[i], end[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanStr;
    }

    public void fetchAgreement() {
        model.getAgreements(new NeutronCallBack() {
            @Override
            public void onDone(Object o) {
                try {
                    JSONObject jsonObject = new JSONObject((String)o);
                    JSONObject data = jsonObject.optJSONObject("data");
                    AgreementListResponse resp = new AgreementListResponse();
                    resp.parse(jsonObject);
                    // Stored before being shown, so getProtocolUrl reads the same list the view
                    // displays. The whole reply object, not its "data" child, is what gets parsed.
                    agreements = resp;
                    view.showAccountInfo(resp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Error error) {

            }
        }, view.getActivity());
    }


    /**
     * The only format check is the length: the number must be exactly 11 characters, so both a 10-
     * and a 12-character value are rejected. imgVercode is passed through unchanged.
     */
    public void sendVerifyCode(String phoneNum, String imgVercode) {
        if (TextUtils.isEmpty(phoneNum)){
            view.showError(LoginUtils.getStringById(R.string.jz_lr_account_sms));
        } else if (phoneNum.length() != 11){
            view.showError(LoginUtils.getStringById(R.string.jz_lr_phonenum_error));
        } else {
            model.requestLoginSmsCode(phoneNum, imgVercode, new NeutronCallBack() {
                @Override
                public void onDone(Object o) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) o);
                        // On success a confirmation is shown through showError, then refreshView
                        // runs and the button is disabled.
                        if (jsonObject.optString("status").equals("success")) {
                            EventTracker.track("coderight");
                            view.showError(LoginUtils.getStringById(R.string.getVerifyCodeSucc));
                            view.refreshView();
                            view.setButtonEnabled(false);
                        } else if(jsonObject.optString("status").equals("imgVercode")) {
                            EventTracker.track("codeshow");
                            saveTips(jsonObject.optString("tips"));
                            view.clearInput();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Error error) {
                    view.showError(error.getMessage());
                }
            }, view.getActivity());
        }
    }

    /**
     * Only the agreement flag is checked here. The callback treats a "showLoadingUI" status as a
     * request to show the loading indicator, and on "success" it hides it and checks the phone
     * binding.
     */
    public void loginWithThirdMethod(boolean isAgreed, LoginType loginMethod) {
        if (!isAgreed){
            view.showError(LoginUtils.getStringById(R.string.jz_pl_uncheck_agreement));
        } else {
            model.loginWithThirdMethod(isAgreed, loginMethod, new NeutronCallBack() {
                @Override
                public void onDone(Object o) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) o);
                        if ("showLoadingUI".equals(jsonObject.optString("status"))) {
                            view.showLoading();
                        } else if (jsonObject.optString("status").equals("success")) {
                            view.hideLoading();

                            // bindMobile is true only when the session says a number is bound and
                            // that number is non-empty. For example, a bound flag with an empty
                            // number opens CcmBindPhoneActivity, and the login page is not closed.
                            WacUserInfo wacUserInfo = SessionManager.getInstance().getUserInfo();
                            boolean bindMobile = wacUserInfo.isMobNumBound() && !TextUtils.isEmpty(wacUserInfo.getMobNum());

                            if (bindMobile) {
                                view.finishPage();
                            } else {
                                view.getActivity().startActivity(new Intent(view.getActivity(), CcmBindPhoneActivity.class));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Error error) {
                    // Falls back to pl_third_authorize_error when the error is null or has an
                    // empty message. The same text is shown and tracked.
                    view.showError(error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : LoginUtils.getStringById(R.string.pl_third_authorize_error));
                    view.hideLoading();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("loginstate", error != null && !TextUtils.isEmpty(error.getMessage()) ?
                            error.getMessage() : LoginUtils.getStringById(R.string.pl_third_authorize_error));
                    EventTracker.trackWithParams("LOGIN_FAILED", map);
                }
            }, view.getActivity());
        }
    }

    /**
     * Stores the LoginApi result in agreements as well, so it competes with fetchAgreement for the
     * field. An error shows wacError.getErrMsg().
     */
    public void fetchConfig() {
        LoginApi.getAgreements(
                new Response.Listener<AgreementListResponse>() {
                    @Override
                    public void onResponse(AgreementListResponse response) {
                        agreements = response;
                        view.showAccountInfo(response);
                    }
                }, new WacErrorListener() {
                    @Override
                    public void onErrorResponse(WacError wacError) {
                        view.showError(wacError.getErrMsg());
                    }
                }
        );
    }


    

    /**
     * Left abstract so each use supplies its own onClick. updateDrawState calls super first and
     * then sets the colour to lr_txt_blue, so this colour overrides the one the base class sets.
     */
    abstract class AgreementLinkSpan extends NoUnderlineClickableSpan {

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setColor(LoginUtils.getContext().getResources().getColor(com.lanrovan.android.loginregistersdk.R.color.lr_txt_blue));
        }
    }
}
