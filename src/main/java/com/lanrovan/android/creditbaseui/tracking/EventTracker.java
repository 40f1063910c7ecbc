package com.lanrovan.android.creditbaseui.tracking;

import com.jalvotra.point.Point;
import com.lanrovan.android.skyline.SensorsTracker;

import java.util.Map;

import org.json.JSONObject;

/**
 * 统计
 */
public class EventTracker {


    /**
     * Every event goes to both Point and SensorsTracker.
     */
    public static void track(final String eventId) {
        Point.logEvent(eventId);
        SensorsTracker.track(eventId);
    }

    /**
     * Point gets the map itself, while SensorsTracker gets a JSONObject built from it.
     */
    public static void trackWithParams(final String eventId, Map<String, String> params) {
        Point.logEvent(eventId, params);
        JSONObject jObject = toJson(params);
        SensorsTracker.trackEvent(eventId, jObject);
    }

    /**
     * The raw Map type lets callers pass any map to JSONObject.
     */
    public static JSONObject toJson(Map params){
        return new JSONObject(params);
    }

}
