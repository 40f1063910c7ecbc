/*
 * Callback with two no-argument methods, one for login and one for logout.
 */
package com.lanrovan.android.loginregistersdk;

public interface LegacyLoginListener {
    void onLogin();

    void onLogout();
}
