/*
 * Single static entry point for event logging. Each public call first asks SdkRegistry to set up
 * "PointSDK", then hands the event to the trackers. An int key goes to BiEventTracker, which
 * stores it in the local database, and KeyRegistry then turns it into a name for the string-keyed
 * trackers (Empty, Lotuseed, Umeng, Skyline). The trackers read the context, app config and
 * database helper back through this class. The enabled flag is read only while the initializer
 * runs, so it must be set before the first call here.
 */
package com.jalvotra.point;

import android.content.Context;

import com.jalvotra.point.db.UserActionDbHelper;
import com.jalvotra.point.event.BiEventTracker;
import com.jalvotra.point.event.EmptyEventTracker;
import com.jalvotra.point.event.LotuseedEventTracker;
import com.jalvotra.point.event.SkylineEventTracker;
import com.jalvotra.point.event.UmengEventTracker;
import com.jalvotra.point.state.BiConfig;
import com.jalvotra.point.state.LotuseedConfig;
import com.jalvotra.point.state.SwitchState;
import com.lanrovan.android.SDKManager.core.SdkInitializer;
import com.lanrovan.android.SDKManager.core.SdkRegistry;
import com.lanrovan.lib.common.sdk.AppInfoProvider;
import com.lanrovan.lib.common.sdk.SdkManager;

import java.util.Map;

/**
 * 负责向外界提供Point必要的接口
 */
public final class Point {

    /**
     * Built by the initializer and null until "PointSDK" has been set up.
     */
    private static UserActionDbHelper dbHelper;

    /**
     * Copied into each tracker's config inside init(), so changing it after setup does not reach
     * the trackers.
     */
    public static  boolean enabled = true;

    /**
     * "PointSDK" is set up on first use: the BI database, and each tracker switched on or off
     * as enabled says.
     */
    static {
        SdkRegistry.getInstance().register("PointSDK", new SdkInitializer() {
            @Override
            public void init() {
                // The helper's constructor is protected and lives in another package, so an
                // anonymous subclass is needed to create it here.
                dbHelper = new UserActionDbHelper() {
                };
                BiConfig biConfig = new BiConfig();
                biConfig.setEnabled(enabled);
                BiEventTracker.getInstance().setConfig(biConfig);
                LotuseedConfig lotuseedConfig = new LotuseedConfig();
                lotuseedConfig.setEnabled(enabled);
                LotuseedEventTracker.getInstance().setConfig(lotuseedConfig);
                AppInfoProvider appConfig = SdkManager.getInstance().getExtractor();
                // With debug on, Lotuseed copies each event to AnalyticsReporter, and that happens
                // only when the app reports test mode. A missing app config leaves debug off.
                LotuseedEventTracker.getInstance().setDebugEnabled(appConfig != null && appConfig.isTestMode());
                SwitchState umengConfig = new SwitchState();
                umengConfig.setEnabled(enabled);
                UmengEventTracker.getInstance().setConfig(umengConfig);
                SkylineEventTracker.getInstance().setEnabled(enabled);
            }
        }, false);
    }

    public static Context getContext() {
        SdkRegistry.getInstance().initSdk("PointSDK");
        return SdkManager.getInstance().getContext();
    }

    public static AppInfoProvider getAppConfig() {
        SdkRegistry.getInstance().initSdk("PointSDK");
        return SdkManager.getInstance().getExtractor();
    }

    public static UserActionDbHelper getDbHelper() {
        SdkRegistry.getInstance().initSdk("PointSDK");
        return dbHelper;
    }

    /**
     * Example: if key 1001 is not registered, BiEventTracker logs an error and stores nothing, but
     * the string trackers still get the name "1001".
     */
    public static void logEvent(int key, String param) {
        SdkRegistry.getInstance().initSdk("PointSDK");
        BiEventTracker.getInstance().track(key, param);
        logEvent(KeyRegistry.getKeyName(key), param);
    }

    public static void logEvent(String key) {
        SdkRegistry.getInstance().initSdk("PointSDK");
        // The empty param makes the Lotuseed and Skyline trackers send no "param" property.
        logEvent(key, "");
    }

    public static void logEvent(String key, String param) {
        SdkRegistry.getInstance().initSdk("PointSDK");
        // Every tracker but the empty one checks its own on/off state, so a disabled tracker drops
        // the event without error.
        EmptyEventTracker.getInstance().track(key, param);
        LotuseedEventTracker.getInstance().track(key, param);
        UmengEventTracker.getInstance().track(key, param);
        SkylineEventTracker.getInstance().track(key, param);
    }

    public static void logEvent(String key, Map<String, String> param) {
        SdkRegistry.getInstance().initSdk("PointSDK");
        // The same map object goes to each tracker in turn. When Lotuseed is enabled and the key
        // is non-empty, it adds "session_id" and possibly "event_type" to this map before Umeng
        // and Skyline see it.
        EmptyEventTracker.getInstance().track(key, param);
        LotuseedEventTracker.getInstance().track(key, param);
        UmengEventTracker.getInstance().track(key, param);
        SkylineEventTracker.getInstance().track(key, param);
    }
}
