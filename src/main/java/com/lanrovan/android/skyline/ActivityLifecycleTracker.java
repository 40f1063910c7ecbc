/*
 * Counts started activities to detect when the app comes to the foreground or goes to the
 * background, and reports these through SensorsTracker. A start seen while the count is zero
 * records $AppStart, with a first-launch flag kept in SharedPreferences and a flag for returning
 * from background. The stop that brings the count back to zero records $AppEnd. Each resume
 * records a page view from the activity class name and title. Start and stop share one lock around
 * the counter and the flag.
 */
package com.lanrovan.android.skyline;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.util.SensorsDataUtils;
import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.common.sdk.SdkManager;

import org.json.JSONObject;

class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = ActivityLifecycleTracker.class.getSimpleName();

    /**
     * False until the first $AppStart attempt in the main process, so only the first foregrounding
     * reports false.
     */
    private boolean resumeFromBackground = false;
    private String packageName;
    private Integer activityCount = 0;
    private SharedPreferences prefs;
    private final Object lock = new Object();

    private final String prefsName = "com.lanrovan.android.skyline";
    private final String firstStartKey = "first_start";

    public ActivityLifecycleTracker() {
        // Reads the context from SdkManager at construction, so SdkManager must be set up before
        // SensorsTracker.init creates this tracker.
        this.packageName = SdkManager.getInstance().getContext().getPackageName();
        this.prefs = SdkManager.getInstance().getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (lock) {
            // Zero means no activity was started, so this start is a foregrounding. For example,
            // starting A and then B sends one $AppStart, and B's start only raises the count to 2.
            if (activityCount == 0) {
                // Defaults to true. It is written false at the first foregrounding whether or not
                // this is the main process, so later launches report false.
                boolean isFirstTime = prefs.getBoolean(firstStartKey, true);
                if (isFirstTime) {
                    prefs.edit().putBoolean(firstStartKey, false).apply();
                }
                // Events are sent only from the main process, so the app's other processes report
                // no starts.
                if (SensorsDataUtils.isMainProcess(activity, packageName)) {
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("$resume_from_background", resumeFromBackground);
                        properties.put("$utm_source", SdkManager.getInstance().getMarketCode());
                        properties.put("$is_first_time", isFirstTime);
                        SensorsDataUtils.getScreenNameAndTitleFromActivity(properties, activity);
                        SensorsTracker.trackEvent("$AppStart", properties);
                    } catch (Exception e) {
                        Logger.debug(TAG, "onActivityStarted", e);
                    }
                    // Set after the attempt even if building the properties threw, so every later
                    // foregrounding reports true.
                    resumeFromBackground = true;
                }
            }
            // Incremented for every start, including the one that sent $AppStart.
            activityCount++;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs on every resume, so returning from another activity of the app also records a page
        // view.
        String screenName = getPageName(activity);
        String title = getActivityTitle(activity);
        SensorsTracker.trackPageView(screenName, title, null);

    }

    /**
     * Prefers a non-empty toolbar title over the activity title, then falls back to the manifest
     * label; any exception yields null.
     */
    private String getActivityTitle(Activity activity) {
        String activityTitle = null;
        if (activity == null) {
            return null;
        }
        try {
            activityTitle = activity.getTitle().toString();
            String toolbarTitle = SensorsDataUtils.getToolbarTitle(activity);
            if (!TextUtils.isEmpty(toolbarTitle)) {
                activityTitle = toolbarTitle;
            }

            if (TextUtils.isEmpty(activityTitle)) {
                PackageManager packageManager = activity.getPackageManager();
                if (packageManager != null) {
                    ActivityInfo activityInfo = packageManager.getActivityInfo(activity.getComponentName(), 0);
                    if (activityInfo != null) {
                        activityTitle = activityInfo.loadLabel(packageManager).toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            activityTitle = null;
        }
        return activityTitle;
    }

    private String getPageName(Activity activity) {
        return activity == null ? null : activity.getClass().getCanonicalName();
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (lock) {
            activityCount--;
            // Only the stop that drops the count to zero, in the main process, records $AppEnd;
            // stops in between just decrement.
            if (activityCount == 0 && SensorsDataUtils.isMainProcess(activity, packageName)) {
                {
                    JSONObject properties = new JSONObject();
                    SensorsDataUtils.getScreenNameAndTitleFromActivity(properties, activity);
                    SensorsTracker.trackEvent("$AppEnd", properties);
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
