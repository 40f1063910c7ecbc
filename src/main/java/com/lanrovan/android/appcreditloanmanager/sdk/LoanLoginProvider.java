/*
 * Supplies the common SDK's AppInfoProvider from the login session, plus the build flag and login
 * base URL. Each getter reads SessionManager's current state on every call, so the values follow
 * logins and logouts.
 */
package com.lanrovan.android.appcreditloanmanager.sdk;

import com.lanrovan.android.appcreditloanmanager.util.AppContext;
import com.lanrovan.android.loginregistersdk.LoginUrls;
import com.lanrovan.android.loginregistersdk.SessionManager;
import com.lanrovan.lib.common.sdk.AppInfoProvider;

public class LoanLoginProvider implements AppInfoProvider {
    @Override
    public boolean isDebug() {
        // Returns the session's logged-in flag. The build mode is reported separately, by
        // isTestMode.
        return SessionManager.getInstance().isLoggedIn();
    }

    @Override
    public long getTimestamp() {
        return SessionManager.getInstance().getUserInfo().getUid();
    }

    @Override
    public String getChannel() {
        return SessionManager.getInstance().getUserInfo().getUuid();
    }

    @Override
    public String getVersion() {
        // The access token is handed out through getVersion and the refresh token through
        // getDeviceId.
        return SessionManager.getInstance().getAccessToken();
    }

    @Override
    public String getDeviceId() {
        return SessionManager.getInstance().getRefreshToken();
    }

    @Override
    public boolean isTestMode() {
        return AppContext.isDebugBuild();
    }

    @Override
    public String getBaseUrl() {
        return LoginUrls.getBaseUrl();
    }
}
