package com.lanrovan.android.creditbaseui.tracking;

import com.jalvotra.point.PointTracker;
import com.lanrovan.android.skyline.SkylineTracker;

import java.util.Map;

import org.json.JSONObject;

/**
 * 统计
 */
public class EventTracker {


    /**
     * Every event goes to both PointTracker and SkylineTracker.
     */
    public static void track(final String eventId) {
        PointTracker.track(eventId);
        SkylineTracker.track(eventId);
    }

    /**
     * PointTracker gets the map itself, while SkylineTracker gets a JSONObject built from it.
     */
    public static void trackWithParams(final String eventId, Map<String, String> params) {
        PointTracker.track(eventId, params);
        JSONObject jObject = toJson(params);
        SkylineTracker.track(eventId, jObject);
    }

    /**
     * The raw Map type lets callers pass any map to JSONObject.
     */
    public static JSONObject toJson(Map params){
        JSONObject jObject = new JSONObject(params);
        return jObject;
    }

}
