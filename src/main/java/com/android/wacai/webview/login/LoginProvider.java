package com.android.wacai.webview.login;

import android.app.Activity;

import rx.Observable;

/**
 * Optional login hooks for the web view; while none is set, WebViewHelper falls back to the
 * Neutron login and logout routes.
 */
public class LoginProvider {

    private static LoginChecker loginChecker;
    private static LoginAction loginAction;

    public static LoginChecker getLoginChecker() {
        return loginChecker;
    }

    public static LoginAction getLoginAction() {
        return loginAction;
    }

    public interface LoginChecker {
        Observable<Boolean> check(Activity activity);
    }

    public interface LoginAction {
        Observable<Boolean> login(Activity activity);
    }
}
