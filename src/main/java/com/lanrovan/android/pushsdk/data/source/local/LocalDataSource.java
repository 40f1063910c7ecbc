/*
 * Persists the whole SdkInfo as one Gson JSON string in shared preferences under a single key.
 * Every save is read-modify-write: it loads the current state, replaces one part and writes
 * everything back. Saving a channel therefore keeps the app info and the other channels.
 */
package com.lanrovan.android.pushsdk.data.source.local;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanrovan.android.pushsdk.data.AppInfo;
import com.lanrovan.android.pushsdk.data.PushInfo;
import com.lanrovan.android.pushsdk.data.SdkInfo;

public class LocalDataSource {
    private static LocalDataSource instance = null;

    public static LocalDataSource getInstance() {
        if (instance == null) {
            instance = new LocalDataSource();
        }
        return instance;
    }

    public SdkInfo getSdkInfo() {
        // A missing or empty value yields a fresh SdkInfo with empty strings and no channels.
        String localSdkInfoStr = SharedPrefs.getString("keyAdkInfo", "");
        SdkInfo sdkInfo;
        if (TextUtils.isEmpty(localSdkInfoStr)) {
            sdkInfo = new SdkInfo();
        } else {
            Gson gson = new Gson();
            // Gson converts the JSON object's string keys back to Integer from the declared map
            // type, matching the channel-type lookups.
            sdkInfo = gson.fromJson(localSdkInfoStr, SdkInfo.class);
        }
        return sdkInfo;
    }

    public void saveSdkInfo(SdkInfo sdkInfo) {
        SharedPrefs.putString("keyAdkInfo", new Gson().toJson(sdkInfo));
    }

    public void savePushInfo(PushInfo pushInfo) {
        SdkInfo sdkInfo = getSdkInfo();
        sdkInfo.getPushInfoMap().put(pushInfo.getChannelType(), pushInfo);
        saveSdkInfo(sdkInfo);
    }

    public void saveAppInfo(AppInfo appInfo) {
        SdkInfo sdkInfo = getSdkInfo();
        sdkInfo.setAppInfo(appInfo);
        saveSdkInfo(sdkInfo);
    }
}
