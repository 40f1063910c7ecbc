/*
 * Callback pair reporting whether the login flow was cancelled or succeeded.
 */
package com.lanrovan.android.ccmloginregister.bridge;

import android.support.annotation.Keep;

@Keep
public interface CcmLoginBridge {
    void onCancel();

    void onSuccess();
}
