package com.lanrovan.android.skyline;

import com.lanrovan.lib.common.sdk.SdkManager;

/**
 * Read by SensorsTracker.init. After init only the per-event values still matter: QA logging and
 * app name.
 */
public final class SensorsConfig {

    private String serverUrl = "";

    private boolean debugEnabled;

    private boolean qaLoggingEnabled = false;

    private String appName = "";

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Set the server URL for sending data.
     *
     * @param sensorAnalyticsServerURL - the server URL to send data to.
     */
    public void setServerUrl(String sensorAnalyticsServerURL) {
        this.serverUrl = sensorAnalyticsServerURL;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public boolean isQaLoggingEnabled() {
        return qaLoggingEnabled;
    }

    /**
     * Set whether to enable QA logging<p>
     * Default disabled.
     *
     * @param enableQALogging True for enable QA Logging
     */
    public void setQaLoggingEnabled(boolean enableQALogging) {
        this.qaLoggingEnabled = enableQALogging;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * True only when the host reports a debug build and debugEnabled is set. Release builds always
     * get false.
     */
    public boolean isDebugMode() {
        if (!SdkManager.getInstance().getExtractor().isDebug()) return false;
        else return debugEnabled;
    }
}
