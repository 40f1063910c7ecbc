package com.lanrovan.android.loginregistersdk;

/**
 * Callback pair that LoginStateNotifier calls on login and on logout.
 */
public interface LoginStateListener {

    void onLoggedIn();

    void onLoggedOut();

}
