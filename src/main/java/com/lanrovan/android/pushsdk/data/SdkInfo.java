/*
 * Whole persisted state of the push code: one AppInfo plus one PushInfo per channel type, stored
 * and restored as a single JSON value by LocalDataSource.
 */
package com.lanrovan.android.pushsdk.data;

import java.util.HashMap;

public class SdkInfo {
    private AppInfo appInfo = new AppInfo();
    private HashMap<Integer, PushInfo> pushInfoMap = new HashMap<>();

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public PushInfo getPushInfo(int channelType) {
        // Returns null when no record exists for that channel type.
        return pushInfoMap.get(channelType);
    }

    public HashMap<Integer, PushInfo> getPushInfoMap() {
        return pushInfoMap;
    }
}
