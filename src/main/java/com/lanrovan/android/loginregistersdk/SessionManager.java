/*
 * Keeps the current user's token state in one WacUserInfo object, which is loaded from storage at
 * startup, updated in place and saved after each change. Token updates from refresh responses save
 * first and then notify LoginStateNotifier. Logout clears the info and calls SdkManager's
 * onBackground. getUserInfo hands out the same object, so other classes such as LoginSdk edit it
 * directly.
 */
package com.lanrovan.android.loginregistersdk;

import android.text.TextUtils;

import com.lanrovan.android.loginregistersdk.model.TokenResponse;
import com.lanrovan.android.loginregistersdk.request.LoginApi;
import com.lanrovan.android.loginregistersdk.request.LoginResponse;
import com.lanrovan.lib.common.sdk.SdkManager;

/**
 * A singleton owning the persisted WacUserInfo. The logged-in state is just whether the access token
 * is non-empty.
 */
public final class SessionManager {

    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    private SessionManager() {
        // Field initialisers run before this body, so userInfo already exists and the saved values
        // are copied into it.
        WacUserInfo saved = WacUserInfo.load();
        if (saved != null) {
            userInfo.copyFrom(saved);
        }
    }

    private WacUserInfo userInfo = new WacUserInfo();

    private boolean registered = false;

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(userInfo.token);
    }

    public WacUserInfo getUserInfo() {
        return userInfo;
    }

    public String getAccessToken() {
        return userInfo.token;
    }

    public String getRefreshToken() {
        return userInfo.refreshToken;
    }

    public void updateTokens(TokenResponse refresh) {
        // A null or invalid response leaves the tokens unchanged and notifies no listeners.
        if (refresh != null && refresh.hasValidToken()) {
            userInfo.token = refresh.token;
            userInfo.refreshToken = refresh.refreshToken;
            // tokenTime is stamped from the device clock at the moment the response is applied.
            userInfo.tokenTime = System.currentTimeMillis();
            userInfo.tokenExpire = refresh.tokenExpire;
            userInfo.refreshTokenExpire = refresh.refreshTokenExpire;
            userInfo.save();
            LoginStateNotifier.getInstance().notifyLogin();
        }
    }

    public void updateAccountInfo(TokenResponse refresh) {
        if (refresh != null && refresh.hasValidToken()) {
            // Unlike updateTokens, this keeps the stored token strings and tokenTime; only the
            // expiries change.
            userInfo.tokenExpire = refresh.tokenExpire;
            userInfo.refreshTokenExpire = refresh.refreshTokenExpire;
            userInfo.save();
            LoginStateNotifier.getInstance().notifyLogin();
        }
    }

    public void logout() {
        // No logout notification is sent from here.
        userInfo.logout();
        SdkManager.getInstance().onBackground();
    }

    public void setUserInfo(WacUserInfo userInfo) {
        if (userInfo != null) {
            // Copies into the existing object so references obtained from getUserInfo stay
            // current; a null argument is ignored.
            this.userInfo.copyFrom(userInfo);
            this.userInfo.save();
        }
    }

    public LoginResponse fetchLoginInfo() {
        return LoginApi.refreshTokenSync();
    }

    private AvatarListener listener;

    public AvatarListener getListener() {
        return listener;
    }

    public void setListener(AvatarListener mListener) {
        this.listener = mListener;
    }
}
