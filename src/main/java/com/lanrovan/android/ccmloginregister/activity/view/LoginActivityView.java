/*
 * Callbacks a login screen exposes to the code driving it: loading and error display, input and
 * button state, opening links, agreement data and closing.
 */
package com.lanrovan.android.ccmloginregister.activity.view;

import android.app.Activity;

import com.lanrovan.android.loginregistersdk.model.AgreementListResponse;

public interface LoginActivityView{
    void showError(String msg);
    void openUrl(String url);
    void hideLoading();
    void finishPage();
    void showLoading();
    void setButtonEnabled(boolean enabled);
    void clearInput();
    Activity getActivity();
    void refreshView();
    void showAccountInfo(AgreementListResponse data);
}
