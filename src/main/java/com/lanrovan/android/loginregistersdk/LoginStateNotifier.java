package com.lanrovan.android.loginregistersdk;

import java.util.ArrayList;

/**
 * Singleton that calls each LoginStateListener in its list, in list order, on the calling thread.
 * SessionManager and UserInfoCache trigger it after token updates and refresh results.
 */
public final class LoginStateNotifier {

    private static final LoginStateNotifier instance = new LoginStateNotifier();

    public static LoginStateNotifier getInstance() {
        return instance;
    }

    private LoginStateNotifier() {

    }

    ArrayList<LoginStateListener> listeners = new ArrayList<LoginStateListener>();


    public void notifyLogin() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onLoggedIn();
        }
    }

    public void notifyLogout() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onLoggedOut();
        }
    }
}
