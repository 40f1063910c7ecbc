package com.lanrovan.android.ccmloginregister.activity.api;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrovan.android.ccmloginregister.logintype.LoginType;
import com.lanrovan.android.neutron.NeutronRouter;
import com.lanrovan.android.neutron.bundle.BundleFactory;
import com.lanrovan.android.neutron.bundle.NeutronBundle;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequests extends CreditUiBridge {
    private ArrayList<String> tipsCache;
    private String historyAccounts;
    private NeutronBundle request;
    private String tips;

    public String getTipsCache() {
        return tips;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public LoginRequests() {
        loadHistoryAccounts();
    }

    public ArrayList<String> getHistoryAccounts() {
        return tipsCache;
    }

    private int state = 1;

    /**
     * Starts with an empty list so getHistoryAccounts does not return null before the reply; the
     * callback then swaps in the parsed list. Errors are ignored, which leaves the empty list in
     * place.
     */
    private void loadHistoryAccounts() {
        tipsCache = new ArrayList<>();
        request = BundleFactory.getInstance().createBundle("nt://sdk-user/getHistoryAccounts");
        request.setCallBack(new NeutronCallBack() {
            @Override
            public void onDone(Object resultData) {
                try {
                    Gson gson = new Gson();
                    // The reply is treated as a JSON string whose "accounts" field holds an array
                    // of strings; Gson reads it into an ArrayList through a TypeToken that keeps
                    // the element type.
                    final JSONObject jsonObject = new JSONObject((String) resultData);
                    String s = jsonObject.optString("accounts");
                    tipsCache = gson.fromJson(s, new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
                    }.getType());
                } catch (JSONException e) {
                    // A malformed reply is only logged, so tipsCache keeps the empty list created
                    // above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Error error) {
                //无需处理
            }

        });
        NeutronRouter.getInstance().dispatch2(request);
    }


    /**
     * 密码登录
     */
    public void loginWithPassword(String name, String password, boolean isAgreed
            , String captcha
            , NeutronCallBack callBack, Activity activity) {
        request = BundleFactory.getInstance().createBundle("nt://sdk-user/loginWithUsernameAndPassword");
        // The body carries the username, the password, the current tips and the image captcha as
        // imgVercode.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", name);
        jsonObject.addProperty("password", password);
        // With no tips set, Gson's addProperty stores a JSON null, so the body contains
        // "tips":null.
        jsonObject.addProperty("tips", getTips());
        jsonObject.addProperty("imgVercode", captcha);
        request.setJson(jsonObject.toString());
        request.setActivity(activity);
        request.setCallBack(callBack);
        NeutronRouter.getInstance().dispatch2(request);
    }


    /**
     * 短信登录
     */
    public void loginWithSms(String phoneNumber, String smsCode, boolean isAgreed,
            boolean needSelect,
            NeutronCallBack callBack, Activity activity) {
        request = BundleFactory.getInstance().createBundle("nt://sdk-user/loginWithSMSVercode");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobNum", phoneNumber);
        jsonObject.addProperty("smsVercode", smsCode);
        // activeR360 is always false here, and needSelect passes through from the caller.
        jsonObject.addProperty("activeR360", false);
        jsonObject.addProperty("needSelect", needSelect);
        request.setJson(jsonObject.toString());
        request.setActivity(activity);
        request.setCallBack(callBack);
        NeutronRouter.getInstance().dispatch2(request);
    }


    public void chooseUser(String username, String users, NeutronCallBack callBack, Activity activity) {
        request = BundleFactory.getInstance().createBundle("nt://sdk-user/chooseUser");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", username);
        JsonParser parser = new JsonParser();
        // users must be the text of a JSON array; it is embedded as a real array rather than a
        // quoted string, and any other JSON shape fails this cast with a ClassCastException.
        JsonArray array = (JsonArray) parser.parse(users);
        jsonObject.add("users", array);
        request.setJson(jsonObject.toString());
        request.setActivity(activity);
        request.setCallBack(callBack);
        NeutronRouter.getInstance().dispatch2(request);
    }

    public void getAgreements(NeutronCallBack callBack, Activity activity) {
        // Needs no body; the result arrives only through the callback.
        request = BundleFactory.getInstance().createBundle("nt://sdk-user/getAgreements");
        request.setActivity(activity);
        request.setCallBack(callBack);
        NeutronRouter.getInstance().dispatch2(request);
    }

    public void requestLoginSmsCode(String phoneNumber, String captcha, NeutronCallBack callBack, Activity activity) {
        // The fields match the password login: mobile number, image captcha and the same tips
        // value.
        request = BundleFactory.getInstance().createBundle("nt://sdk-user/getLoginSMSVercode");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobNum", phoneNumber);
        jsonObject.addProperty("imgVercode", captcha);
        jsonObject.addProperty("tips", getTips());
        request.setJson(jsonObject.toString());
        request.setActivity(activity);
        request.setCallBack(callBack);
        NeutronRouter.getInstance().dispatch2(request);
    }


    /**
     * 第三方登录
     */
    public void loginWithThirdMethod(boolean isAgreed, LoginType loginType,
            NeutronCallBack callBack, Activity activity) {
        // The login type is chosen by its value in the thirdMethod query parameter rather than in
        // a JSON body.
        request = BundleFactory.getInstance().createBundle("nt://sdk-user/loginWithThirdMethod?thirdMethod=" + loginType.getValue());
        request.setActivity(activity);
        request.setCallBack(callBack);
        NeutronRouter.getInstance().dispatch2(request);
    }

    /**
     * 忘记密码
     */
    public void forgetPassword(Activity activity) {
        // No callback is set, so the caller learns nothing of the outcome from here.
        request = BundleFactory.getInstance().createBundle("nt://sdk-user/forgetPassword");
        request.setActivity(activity);
        NeutronRouter.getInstance().dispatch2(request);
    }

    /**
     * bind phone number
     */
    public void bindMobileNumber(String mobileNum, String verifyCode, boolean isAgreed,
            NeutronCallBack callBack) {
        request = BundleFactory.getInstance().createBundle("nt://sdk-user/bindMobileNumberWithVercode");
        // The code goes in a "vercode" field, while SMS login uses "smsVercode"; no activity is
        // attached to this bundle.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobNum", mobileNum);
        jsonObject.addProperty("vercode", verifyCode);
        request.setJson(jsonObject.toString());
        request.setCallBack(callBack);
        NeutronRouter.getInstance().dispatch2(request);
    }

    /**
     * request valicate code
     */
    public void requestBindSmsCode(String mobileNum, NeutronCallBack callBack) {
        request = BundleFactory.getInstance().createBundle("nt://sdk-user/getSMSVercodeForBindMobileNumber");
        // Only the mobile number is sent; unlike requestLoginSmsCode, there is no captcha or tips.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobNum", mobileNum);
        request.setJson(jsonObject.toString());
        request.setCallBack(callBack);
        NeutronRouter.getInstance().dispatch2(request);
    }
}
