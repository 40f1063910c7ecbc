package com.sensorsdata.analytics.android.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the SensorsData SDK's helper class (not served by the registry): only the members
 * the app calls.
 */
public final class SensorsDataUtils {

    private SensorsDataUtils() {
    }

    /** True when this process is named after the package (or its name can't be found). */
    public static boolean isMainProcess(Context context, String mainProcessName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return TextUtils.equals(process.processName, mainProcessName);
                }
            }
        }
        return true;
    }

    /** Puts the activity's class name as $screen_name and its title as $title. */
    public static void getScreenNameAndTitleFromActivity(JSONObject properties, Activity activity) {
        if (properties == null || activity == null) {
            return;
        }
        try {
            properties.put("$screen_name", activity.getClass().getCanonicalName());
            String title = getToolbarTitle(activity);
            if (TextUtils.isEmpty(title) && activity.getTitle() != null) {
                title = activity.getTitle().toString();
            }
            if (!TextUtils.isEmpty(title)) {
                properties.put("$title", title);
            }
        } catch (JSONException e) {
            // left without the screen
        }
    }

    /** The action bar's title, or null. */
    public static String getToolbarTitle(Activity activity) {
        android.app.ActionBar actionBar = activity.getActionBar();
        if (actionBar != null && actionBar.getTitle() != null) {
            return actionBar.getTitle().toString();
        }
        return null;
    }
}
