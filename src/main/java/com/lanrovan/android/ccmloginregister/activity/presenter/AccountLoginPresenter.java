/*
 * Handles an account-and-password login screen. It checks the inputs the view supplies, sends each
 * request through a LoginRequests model, and reads the JSON "status" string of each reply to
 * choose which view calls to make: showError, showLoading, hideLoading or finishPage. Login
 * outcomes also go to EventTracker under "LOGIN_FAILED_OTHERS" with a "loginstate" parameter. A
 * "multipleUser" reply leads into bindUsers, which sends the returned user list back to the model.
 * Agreement lists come either from the model or from LoginApi and are passed to
 * view.showAccountInfo, and buildAgreementText turns such a list into clickable text.
 */
package com.lanrovan.android.ccmloginregister.activity.presenter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.ccmloginregister.R;
import com.lanrovan.android.ccmloginregister.activity.api.LoginRequests;
import com.lanrovan.android.ccmloginregister.activity.view.LoginActivityView;
import com.lanrovan.android.ccmloginregister.logintype.LoginType;
import com.lanrovan.android.creditbaseui.tracking.EventTracker;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.model.AgreementListResponse;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.widget.NoUnderlineClickableSpan;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginPresenter {

    /**
     * Every callback below reports its result to this view, and each model call also receives
     * view.getActivity().
     */
    LoginActivityView view;
    /**
     * Built once in the constructor; it sends every request and holds the tips value that saveTips
     * writes.
     */
    LoginRequests model;
    public AccountLoginPresenter(LoginActivityView view) {
        this.view = view;
        model = new LoginRequests();
    }

    /**
     * Reads model.getTips(), while getTips below reads model.getTipsCache(), so the two methods
     * ask the model for different values.
     */
    public String getPhone() {
       return model.getTips();
    }

    /**
     * Called with the "tips" field of "imgVercode" and "authFailed" replies so the model keeps the
     * latest server hint.
     */
    public void saveTips(String tips) {
        model.setTips(tips);
    }

    public String getTips() {
        return model.getTipsCache();
    }

    /**
     * Checks run in order: account, then password, then agreement, and only the first failure is
     * shown. For example, an empty account with an empty password shows only the clr_account
     * message. No request is sent on any failure, so the model always receives isAgreed as true.
     */
    public void loginWithPassword(final String account, String pwd, boolean isAgreed, String imgVercode) {
        if (TextUtils.isEmpty(account)) {
            view.showError(LoginUtils.getStringById(R.string.clr_account));
        } else if (TextUtils.isEmpty(pwd)) {
            view.showError(LoginUtils.getStringById(R.string.jz_lr_empty_pwd));
        } else if (!isAgreed) {
            view.showError(LoginUtils.getStringById(R.string.jz_pl_uncheck_agreement));
        } else {
            EventTracker.track("clrPwdLoginClick");
            // Shown before the request. Every failure branch hides it again, while the success
            // branch closes the page instead.
            view.showLoading();
            model.loginWithPassword(account, pwd, isAgreed, imgVercode, new NeutronCallBack() {
                @Override
                public void onDone(Object o) {
                    try {
                        // The reply must be JSON text. If parsing throws, the catch below only
                        // prints the stack trace and no view method is called.
                        JSONObject jsonObject = new JSONObject((String) o);
                        // optString returns "" when "status" is missing, so a missing or unknown
                        // status matches no branch and the view is left unchanged.
                        if (jsonObject.optString("status").equals("success")) {
                            EventTracker.track("LOGIN_SUCCESS_OTHERS");
                            view.finishPage();
                        } else if (jsonObject.optString("status").equals("imgVercode")) {
                            view.hideLoading();
                            saveTips(jsonObject.optString("tips"));
                            view.clearInput();
                            HashMap<String, String> map = new HashMap<>();
                            map.put("loginstate", "clrErrPwdLoginCapt");
                            EventTracker.trackWithParams("LOGIN_FAILED_OTHERS", map);
                        } else if (jsonObject.optString("status").equals("authFailed")) {
                            view.hideLoading();
                            String mMsg = jsonObject.optString("msg");
                            view.showError(mMsg);
                            saveTips(jsonObject.optString("tips"));
                            HashMap<String, String> map = new HashMap<>();
                            map.put("loginstate", mMsg);
                            EventTracker.trackWithParams("LOGIN_FAILED_OTHERS", map);
                        } else if (jsonObject.optString("status").equals("multipleUser")) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("loginstate", "clrErrPwdLoginMultiUser");
                            EventTracker.trackWithParams("LOGIN_FAILED_OTHERS", map);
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
                    map.put("loginstate", error.getMessage());
                    EventTracker.trackWithParams("LOGIN_FAILED_OTHERS", map);
                    view.showError(error.getMessage());
                    view.hideLoading();
                }
            }, view.getActivity());
        }
    }

    /**
     * Sends the candidate list through model.chooseUser. Only a "success" reply closes the page;
     * any other status is ignored. When the error is null or has an empty message, the
     * pl_third_authorize_error string is shown instead.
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
            }
        }, view.getActivity());

    }

    /**
     * Only the agreement flag is checked before handing off to the model. Success closes the page,
     * and failures are tracked and shown using the same fallback message as bindUsers.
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
                        if (jsonObject.optString("status").equals("success")) {
                            view.finishPage();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Error error) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("loginstate", error != null && !TextUtils.isEmpty(error.getMessage()) ?
                            error.getMessage() : LoginUtils.getStringById(R.string.pl_third_authorize_error));
                    EventTracker.trackWithParams("LOGIN_FAILED_OTHERS", map);
                    view.showError(error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : LoginUtils.getStringById(R.string.pl_third_authorize_error));
                    view.hideLoading();
                }
            }, view.getActivity());
        }
    }


    /**
     * resp.parse receives the whole reply object, and the parsed list goes straight to the view.
     * Errors are ignored.
     */
    public void fetchAgreement() {
        model.getAgreements(new NeutronCallBack() {
            @Override
            public void onDone(Object o) {
                try {
                    JSONObject jsonObject = new JSONObject((String)o);
                    JSONObject data = jsonObject.optJSONObject("data");
                    AgreementListResponse resp = new AgreementListResponse();
                    resp.parse(jsonObject);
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
     * Fetches the agreement list through LoginApi's Volley-style listeners instead of the model.
     * An error shows wacError.getErrMsg().
     */
    public void fetchConfig() {
        LoginApi.getAgreements(
                new Response.Listener<AgreementListResponse>() {
                    @Override
                    public void onResponse(AgreementListResponse response) {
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
     * Delegates to model.forgetPassword with the current activity.
     */
    public void initLogin() {
        model.forgetPassword(view.getActivity());
    }

    //用户协议的富文本
    public SpannableString buildAgreementText(final List<AgreementListResponse.Agreement> agreementList) {
        // Agreement names are joined with no separator, and start/end record each name's character
        // range. For example, "Terms" and "Privacy" give "TermsPrivacy" with start {0,5} and end
        // {5,12}. An empty list gives an empty string with no spans.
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
            // The anonymous span below can only capture an effectively final variable, so the loop
            // index is copied here.
            final int finalI = i;
            if (!TextUtils.isEmpty(agreementList.get(finalI).agreementUrl)) {
                // Only names that have a URL become links. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
                // inserted at either edge of a name outside the link.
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
