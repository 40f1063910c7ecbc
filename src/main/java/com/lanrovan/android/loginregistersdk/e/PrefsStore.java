/*
 * Reads and writes strings in the private SharedPreferences file "lr_lanrovan_preferences", using
 * the SDK context captured when the class loads.
 */
package com.lanrovan.android.loginregistersdk.e;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrovan.lib.common.sdk.SdkManager;

public final class PrefsStore {

    private static Context context = SdkManager.getInstance().getContext();

    public static void saveString(String key, String value) {
        SharedPreferences prefer = context.getSharedPreferences("lr_lanrovan_preferences", Context.MODE_PRIVATE);
        // apply makes the value visible to loadString at once but writes to disk asynchronously.
        prefer.edit().putString(key, value).apply();
    }

    public static String loadString(String key, String defValue) {
        SharedPreferences prefer = context.getSharedPreferences("lr_lanrovan_preferences", Context.MODE_PRIVATE);
        return prefer.getString(key, defValue);
    }
}
