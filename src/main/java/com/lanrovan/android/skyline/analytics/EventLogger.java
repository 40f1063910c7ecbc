/*
 * Sends analytics events to a remote logging endpoint through a lazily created singleton. logEvent
 * builds a JSON body with the event code, the device model and a params object. buildParams fills
 * that params object with the current session id, plus an event type and page state that
 * getEventType and getPageState derive from the event name. The finished body is added to the
 * shared default Volley queue, so logEvent returns before any response arrives.
 */
package com.lanrovan.android.skyline.analytics;

import android.os.Build;

import com.android.volley.Request;
import com.lanrovan.android.point.SessionManager;
import com.lanrovan.lib.common.log.Logger;
import com.lanrovan.lib.volleytools.VolleyTools;
import com.lanrovan.lib.wacvolley.builder.JsonObjectRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLogger {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile EventLogger instance;

    private static final String TAG = EventLogger.class.getSimpleName();

    private String baseUrl = "http://client.example";

    private EventLogger() {

    }

    /**
     * The outer null test skips the lock once the instance exists. The inner test, made under the
     * class lock, stops two threads that both saw null from creating two instances.
     */
    public static EventLogger getInstance() {
        if (instance == null)
            synchronized (EventLogger.class) {
                if (instance == null) {
                    instance = new EventLogger();
                }
            }
        return instance;
    }


    public void logEvent(String sensorName, JSONObject params) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_code", sensorName);
            jsonObject.put("phone_model", Build.MODEL);

            // When the caller passes a params object, buildParams writes into that same object, so
            // the caller's JSONObject gains these keys.
            JSONObject jsonParams = buildParams(sensorName, params);

            jsonObject.put("params", jsonParams);

        } catch (JSONException e) {
            Logger.debug(TAG, "postQALogs", e);
        }

        Request request = new JsonObjectRequestBuilder()
                .setHttpPath(baseUrl + "/sakura/api/logs")
                .setJsonObjectParams(jsonObject)
                .build();
        VolleyTools.getDefaultRequestQueue().add(request);
    }

    private JSONObject buildParams(String sensorName, JSONObject params) throws JSONException {
        if (params == null) {
            params = new JSONObject();
        }

        params.put("session_id", SessionManager.getInstance().getSessionId());
        params.put("event_type", getEventType(sensorName));
        // For most events getPageState returns null, and put with a null value removes the key.
        // For example, "$AppViewScreen" is sent with event_type "page" and no page_state.
        params.put("page_state", getPageState(sensorName));
        return params;
    }

    /**
     * A null name also falls through to "event", because equals with a null argument is false.
     */
    private String getEventType(String sensorName) {
        if ("$AppEnd".equals(sensorName) || "$AppStart".equals(sensorName) || "$AppViewScreen".equals(sensorName)) {
            return "page";
        } else {
            return "event";
        }
    }

    private String getPageState(String sensorName) {
        if ("$AppEnd".equals(sensorName)) {
            return "leave";
        } else if ("$AppStart".equals(sensorName)) {
            return "enter";
        } else {
            return null;
        }
    }
}
