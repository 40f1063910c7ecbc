/*
 * Thin string get and put over one private preferences file, opened on every call through the
 * context held by SdkManager. Writes use apply, which updates the in-memory value at once and
 * writes to disk later, so a read right after a put sees the new value.
 */
package com.lanrovan.android.pushsdk.data.source.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrovan.lib.common.sdk.SdkManager;

public class SharedPrefs {
    public static void putString(String key, String value) {
        SharedPreferences profiles = SdkManager.getInstance().getContext()
                .getSharedPreferences("pushSdkFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = profiles.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(String key, String value) {
        SharedPreferences profiles = SdkManager.getInstance().getContext()
                .getSharedPreferences("pushSdkFile", Context.MODE_PRIVATE);
        return profiles.getString(key, value);
    }

}
