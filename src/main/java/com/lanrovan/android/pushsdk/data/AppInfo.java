/*
 * Holds the user id, app version and device id last recorded by the push code. A later sync
 * compares them with the current values to decide whether every channel must be uploaded again.
 * Equality compares all three fields, and toString feeds the debug logs.
 */
package com.lanrovan.android.pushsdk.data;

public class AppInfo {
    private String deviceId = "";
    private long userId;
    private String appVersion = "";

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }


    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public boolean equals(Object object) {
        // Calls equals on this object's own strings, so a null version or device id stored through
        // a setter would throw here rather than compare.
        return object != null
                && object instanceof AppInfo
                && this.getUserId() == ((AppInfo) object).getUserId()
                && this.getAppVersion().equals(((AppInfo) object).getAppVersion())
                && this.getDeviceId().equals(((AppInfo) object).getDeviceId());
    }

    @Override
    public String toString() {
        return "AppInfo{"
                + "userID:" + userId
                + ", appVersion:" + appVersion
                + ", deviceId:" + deviceId
                + "}";
    }
}
