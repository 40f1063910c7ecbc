package com.lanrovan.lib.common.sdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * What the host app hands SdkManager.init in these tests: app facts and an updater that records
 * what the SDKs report.
 */
public final class TestHost implements AppInfoProvider, TokenErrorHandler {

    public final List<String> reports = new ArrayList<>();
    public boolean loggedIn;

    public static TestHost init(Application app) {
        TestHost host = new TestHost();
        SdkManager.getInstance().init(app, host, host);
        return host;
    }

    @Override public boolean isDebug() { return loggedIn; }
    @Override public long getTimestamp() { return 42L; }
    @Override public String getChannel() { return "user-42"; }
    @Override public String getVersion() { return loggedIn ? "access-token" : ""; }
    @Override public String getDeviceId() { return "refresh-token"; }
    @Override public boolean isTestMode() { return true; }
    @Override public String getBaseUrl() { return "http://volley.stub.example"; }

    @Override
    public void handleTokenError(int code, String msg, RefreshListener listener) {
        reports.add("token " + code);
        if (listener != null) {
            listener.onResult(0, msg);
        }
    }

    @Override
    public void handleTokenErrorCode(int code, String msg) {
        reports.add("token " + code);
    }

    @Override
    public void onException(Throwable e) {
        reports.add("error " + e.getClass().getSimpleName());
    }
}
