/*
 * Single-method callback that is handed an AuthResult through onAuthResult.
 */
package com.lanrovan.android.loginregistersdk;

import com.soltabex.share.AuthResult;

public interface AuthResultListener {
    void onAuthResult(AuthResult authResult);
}
