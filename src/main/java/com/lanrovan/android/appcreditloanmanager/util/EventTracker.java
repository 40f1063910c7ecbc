package com.lanrovan.android.appcreditloanmanager.util;

import com.lanrovan.android.skyline.SensorsTracker;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The app's events, sent through the Sensors tracker.
 */
public class EventTracker {

    /**
     * A null map sends the event without properties.
     */
    public static void trackEvent(String event, HashMap<String, String> params) {
        SensorsTracker.trackEvent(event, params == null ? null : new JSONObject(params));
    }
}
