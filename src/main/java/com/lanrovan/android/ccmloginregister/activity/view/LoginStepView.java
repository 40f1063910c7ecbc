/*
 * Callbacks for one step of a login flow: showing agreement data, tips and messages, toggling a
 * loading indicator, advancing and dismissing.
 */
package com.lanrovan.android.ccmloginregister.activity.view;

import com.lanrovan.android.loginregistersdk.model.AgreementListResponse;

public interface LoginStepView {
    public void showAccountInfo(AgreementListResponse data);
    public void showTip(String msg);
    public void setLoadingVisible (boolean show);

    public void goNext();
    public void showMessage(String msg);
    public void dismissView();
}
