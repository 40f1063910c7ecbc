/*
 * Drives the phone-binding step shown by a LoginStepView. It checks the typed values, sends them
 * through LoginRequests, and reports outcomes back as view calls. requestSmsCode asks for a code
 * and advances the view on success; bindMobile then submits the number and code and dismisses the
 * view on success. Agreements come from LoginApi over Volley, and buildAgreementText turns their
 * names into one line with clickable links.
 */
package com.lanrovan.android.ccmloginregister.activity.presenter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ccmloginregister.R;
import com.lanrovan.android.ccmloginregister.activity.api.LoginRequests;
import com.lanrovan.android.ccmloginregister.activity.view.LoginStepView;
import com.lanrovan.android.loginregistersdk.LoginUtils;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.model.AgreementListResponse;
import com.lanrovan.android.loginregistersdk.widget.NoUnderlineClickableSpan;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.lib.wacvolley.toolbox.WacError;
import com.lanrovan.lib.wacvolley.toolbox.WacErrorListener;

import java.util.List;

public class AccountBindPresenter {

    LoginStepView view;
    LoginRequests api;

    public AccountBindPresenter(LoginStepView view){
        this.view=view;
        // Creating LoginRequests also fires its history-accounts request.
        api = new LoginRequests();

    }

    public void loadAgreements(){
        LoginApi.getAgreements(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The listener is untyped, so the response is cast to AgreementListResponse before
                // it reaches the view.
                view.showAccountInfo((AgreementListResponse)response);
            }
        }, new WacErrorListener() {
            @Override
            public void onErrorResponse(WacError wacError) {
                view.showTip(wacError.getErrMsg());
            }
        });
    }

    public void bindMobile(String phoneNumber, String smsCode, boolean cbChecked){
        // Checks run in order (empty number, empty code, unchecked agreement), and the first
        // failure shows its tip without sending anything.
        if(TextUtils.isEmpty(phoneNumber)){
            view.showTip(LoginUtils.getStringById(R.string.jz_lr_account_sms));
        }else if(TextUtils.isEmpty(smsCode)){
            view.showTip(LoginUtils.getStringById(R.string.jz_lr_verifycode_sms));
        }else if(!cbChecked){
            view.showTip(LoginUtils.getStringById(R.string.jz_pl_uncheck_agreement));
        }else{
            api.bindMobileNumber(phoneNumber, smsCode, cbChecked, new NeutronCallBack(){
                @Override
                public void onDone(Object resultData) {
                    JsonObject jsonObject = new JsonParser().parse(resultData.toString()).getAsJsonObject();
                    // Only a "status" of "success" gets a response; any other status leaves the
                    // view unchanged and silent.
                    if (jsonObject.has("status") && "success".equals(jsonObject.get("status").getAsString())) {
                        view.showTip("手机号绑定成功");
                        view.dismissView();
                    }
                }
                @Override
                public void onError(Error error) {
                    view.showTip(error.getMessage());
                }
            });
        }
    }

    public void requestSmsCode(String phoneNum){
        if(TextUtils.isEmpty(phoneNum)){
            view.showTip(LoginUtils.getStringById(R.string.jz_lr_account_sms));
        }else if(phoneNum.length() != 11){
            view.showTip(LoginUtils.getStringById(R.string.jz_lr_phonenum_error));
        }else{
            api.requestBindSmsCode(phoneNum, new NeutronCallBack() {

                @Override
                public void onDone(Object resultData) {
                    JsonObject jsonObject = new JsonParser().parse(resultData.toString()).getAsJsonObject();
                    if (jsonObject.has("status") && "success".equals(jsonObject.get("status").getAsString())) {
                        // On success the view advances first, then shows the sent notice and hides
                        // its loading indicator.
                        view.goNext();
                        view.showTip("验证码已发送");
                        view.setLoadingVisible(false);
                    }
                }

                @Override
                public void onError(Error error) {
                    view.showTip(error.getMessage());
                }
            });
        }
    }

    public SpannableString buildAgreementText(final List<AgreementListResponse.Agreement> agreementList){
        // Names are appended right after the prefix with no separators, and each name's start and
        // end offsets are recorded. For example, with the 4-character prefix and the names "AB"
        // and "CDE", the offsets are 4..6 and 6..9.
        StringBuilder sb = new StringBuilder("我已同意");
        final int[] mMoneyLoverStart;
        final int[] mMoneyLoverEnd;
        mMoneyLoverStart = new int[agreementList.size()];
        mMoneyLoverEnd = new int[agreementList.size()];
        for(int i = 0; i<agreementList.size(); i++){
            mMoneyLoverStart[i] = sb.length();
            sb.append(agreementList.get(i).agreementName);
            mMoneyLoverEnd[i] = sb.length();
        }
        SpannableString spanStr = new SpannableString(sb);
        for (int i = 0; i < mMoneyLoverStart.length; i++) {
            final int finalI = i;
            // Agreements without a URL stay plain text; the rest become spans whose click passes
            // the URL to view.showMessage.
            if(!TextUtils.isEmpty(agreementList.get(finalI).agreementUrl)) {
                spanStr.setSpan(new AgreementSpan() {
                    @Override
                    public void onClick(View widget) {
                        view.showMessage(agreementList.get(finalI).agreementUrl);
                    }
                }, mMoneyLoverStart[i], mMoneyLoverEnd[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanStr;
    }

    /**
     * Keeps the parent span's drawing, then recolors the text to lr_txt_blue; it is abstract so
     * each span supplies its own onClick.
     */
    abstract  class AgreementSpan extends NoUnderlineClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(LoginUtils.getContext().getResources().getColor(com.lanrovan.android.loginregistersdk.R.color.lr_txt_blue));
        }
    }
}
