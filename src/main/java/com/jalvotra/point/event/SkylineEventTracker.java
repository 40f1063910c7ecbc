/*
 * Sends events to SensorsTracker when it is switched on and SensorsTracker has a server URL
 * configured. String params are wrapped into a map, and a non-empty map is turned into JSON
 * properties laid out according to mode. Point switches it on or off during setup. Both track
 * methods are synchronized on the instance.
 */
package com.jalvotra.point.event;

import android.text.TextUtils;

import com.jalvotra.point.state.SkylineMode;
import com.lanrovan.android.skyline.SensorsConfig;
import com.lanrovan.android.skyline.SensorsTracker;
import com.lanrovan.lib.common.device.StringSanitizer;
import com.lanrovan.lib.common.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SkylineEventTracker {
    /**
     * Volatile so that the double-checked lock in getInstance hands out a fully built instance.
     */
    private static volatile SkylineEventTracker instance;

    /**
     * False until Point's initializer sets it, so nothing is sent before setup.
     */
    private boolean enabled;

    /**
     * Chooses the property layout used in track(Map), and it starts as Jsonify.
     */
    private SkylineMode mode = SkylineMode.Jsonify;

    private SkylineEventTracker() {
    }

    private boolean isSkylineAvailable() {
        SensorsConfig config = SensorsTracker.getConfig();
        // With no config or no server URL, every event is dropped without a log line.
        return config != null && config.getServerUrl() != null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static SkylineEventTracker getInstance() {
        if (instance == null) {
            synchronized (SkylineEventTracker.class) {
                if (instance == null) {
                    instance = new SkylineEventTracker();
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty param becomes an empty map, which is then sent through SensorsTracker.track with no
     * properties.
     */
    public synchronized void track(String key, String param) {
        Map<String, String> paramMap = new HashMap<>();
        if (!TextUtils.isEmpty(param)) {
            paramMap.put("param", param);
        }
        track(key, paramMap);
    }

    public synchronized void track(String key, Map<String, String> param) {
        if (enabled && isSkylineAvailable()) {
            if (StringSanitizer.isEmpty(key)) {
                Logger.error("PointSkylineEvent", "The key is null");
            } else if (param == null || param.size() == 0) {
                SensorsTracker.track(key);
                Logger.debug("PointFlurryEvent", "param is empty");
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Example for {"a":"1"}: Transform gives {"_a":"1"}, None gives {"a":"1"}, and
                    // Jsonify gives {"skl_params":"{\"a\":\"1\"}"}, a single string property
                    // holding the whole map.
                    if (mode == SkylineMode.Transform) {
                        jsonObject = toTransformedJson(param);
                    } else if (mode == SkylineMode.None) {
                        jsonObject = toJson(param);
                    } else if (mode == SkylineMode.Jsonify) {
                        jsonObject.put("skl_params", toJson(param).toString());
                    }
                    SensorsTracker.trackEvent(key, jsonObject);
                    Logger.debug("PointFlurryEvent", "param:" + jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each key gets a leading underscore, and the values are copied unchanged.
     */
    private JSONObject toTransformedJson(Map<String, String> param) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key: param.keySet()) {
            json.put("_" + key, param.get(key));
        }
        return json;
    }

    private JSONObject toJson(Map<String, String> param) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key: param.keySet()) {
            json.put(key, param.get(key));
        }
        return json;
    }
}
