package com.lanrovan.android.loginregistersdk;

import com.lanrovan.android.loginregistersdk.e.AccountFlags;
import com.lanrovan.lib.wacvolley.toolbox.WacError;

/**
 * Callback used by LoginSdk.fetchUserInfo: onLoginInfo receives AccountFlags on success, and
 * onLoginInfoError receives a WacError.
 */
public interface LoginInfoListener {
    void onLoginInfo(AccountFlags extraFlags);

    void onLoginInfoError(WacError wacError);
}
