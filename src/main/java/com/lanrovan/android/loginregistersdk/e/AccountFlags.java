package com.lanrovan.android.loginregistersdk.e;

import android.text.TextUtils;

import com.lanrovan.android.loginregistersdk.model.ListInfoResponse;

/**
 * Reads a ListInfoResponse once, at construction, into fixed account flags.
 */
public class AccountFlags {
    private boolean passwordLogin;
    private boolean emailBound;
    private String  email;
    private String source;

    public AccountFlags(ListInfoResponse info) {
        passwordLogin = info.activatePass;
        // True only when activateSMS is set and mobNum is non-empty.
        emailBound = info.activateSMS && !TextUtils.isEmpty(info.mobNum);
        // A null mobNum is normalised to "" so this field is never null.
        email = TextUtils.isEmpty(info.mobNum) ? "" : info.mobNum;
        source = info.nickName;
    }

    public boolean getPasswordLogin() {
        return passwordLogin;
    }

    public boolean getEmailBound() {
        return emailBound;
    }
}
