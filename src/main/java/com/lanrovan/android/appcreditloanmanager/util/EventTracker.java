package com.lanrovan.android.appcreditloanmanager.util;

import com.lanrovan.android.skyline.SensorsConfig;
import com.lanrovan.android.skyline.SensorsTracker;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The app's events, sent through the Sensors tracker.
 */
public class EventTracker {

    /**
     * Starts the Sensors tracker: events of the app {@code appName} go to {@code serverUrl}.
     */
    public static void init(String appName, String serverUrl, boolean debug) {
        SensorsConfig config = new SensorsConfig();
        config.setAppName(appName);
        config.setServerUrl(serverUrl);
        config.setDebugEnabled(debug);
        SensorsTracker.init(config);
    }

    /**
     * A null map sends the event without properties.
     */
    public static void trackEvent(String event, HashMap<String, String> params) {
        SensorsTracker.trackEvent(event, params == null ? null : new JSONObject(params));
    }
}
