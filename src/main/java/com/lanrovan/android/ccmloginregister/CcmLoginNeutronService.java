/*
 * Exposes the login and phone-binding screens as router targets keyed by the strings in the Target
 * annotations. Login reads optional string flags from the bundle parameters and opens the login
 * screen. It then reports the outcome to the router callback as a JSON status of success or
 * cancel.
 */
package com.lanrovan.android.ccmloginregister;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;

import com.lanrovan.android.ccmloginregister.activity.CcmCreditCardBindPhoneActivity;
import com.lanrovan.android.ccmloginregister.bridge.CcmLoginBridge;
import com.lanrovan.android.neutron.annotation.Target;
import com.lanrovan.android.neutron.bundle.NeutronCallBack;
import com.lanrovan.android.neutron.bundle.BundleParams;
import com.lanrovan.lib.common.device.StringSanitizer;
import com.lanrovan.lib.common.sdk.SdkManager;

@Keep
public class CcmLoginNeutronService {

    public static final String NEED_NOTICE = "NEED_NOTICE";
    public static final String NEED_PWD = "needPwdLogin";

    /**
     * Bundle key for the third-party login flag; it is also the intent extra name the launcher
     * uses.
     */
    final String HASTHIRD = "hasThird";

    @Target("sdk-user_login_1502369001461_4")
    public void login1(Activity context, final BundleParams parameter, final NeutronCallBack callBack) {
        login(context, parameter, callBack);
    }

    @Target("credit-sdk-user_login_1502334667059_1")
    public void login(Activity context, final BundleParams parameter, final NeutronCallBack callBack) {
        boolean hasThird = true;
        boolean needPwdLogin = true;

        // Third-party login defaults to on only when the SDK version code is exactly 20; an
        // explicit parameter below overrides this.
        if (20 != SdkManager.getInstance().getVersionCode()) {
            hasThird = false;
        }

        if (!StringSanitizer.isEmpty(parameter.getOrDefault(HASTHIRD, ""))) {
            // parseBoolean accepts only "true", in any letter case, so a value such as "yes" or
            // "1" turns the option off.
            hasThird = Boolean.parseBoolean(parameter.getOrDefault(HASTHIRD, ""));
        }

        if(!StringSanitizer.isEmpty(parameter.getOrDefault(NEED_PWD, ""))) {
            needPwdLogin = Boolean.parseBoolean(parameter.getOrDefault(NEED_PWD, ""));
        }

        login(context, hasThird, needPwdLogin, callBack);
    }

    private void login(Activity context, boolean hasThird, boolean needPwdLogin, final NeutronCallBack callBack) {
        // The bridge is held by the launcher's holder; each of its two outcomes calls back with a
        // fixed JSON string.
        CcmLoginLauncher.startLogin(context, new CcmLoginBridge() {
            @Override
            public void onSuccess() {
                callBack.onDone("{\"status\": \"success\"}");
            }

            @Override
            public void onCancel() {
                callBack.onDone("{\"status\": \"cancel\"}");
            }

        }, hasThird, needPwdLogin);
    }

    @Target("credit-sdk-user_gotoBindPhoneNum_1531559520299_1")
    public void gotoBindPhoneNum(Activity context, final BundleParams parameter, final NeutronCallBack callBack) {
        // A missing isShowSkip value, or any value other than "true", gives false.
        boolean isShowSkip = Boolean.parseBoolean(parameter.get("isShowSkip"));

        Intent intent = new Intent(context, CcmCreditCardBindPhoneActivity.class);
        intent.putExtra("isShowSkip", isShowSkip);
        context.startActivity(intent);
    }
}
