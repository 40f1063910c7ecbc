/*
 * Sends analytics events from one lazily created shared instance. logEvent wraps the caller's
 * parameters with the event code, device model and app key into one JSON body. It then queues a
 * request to the client host's /sakura/api/logs path on Volley's default queue, which sends it
 * asynchronously.
 */
package com.jalvotra.point.analytics;

import android.os.Build;

import com.android.volley.Request;
import com.lanrovan.lib.volleytools.VolleyTools;
import com.lanrovan.lib.wacvolley.builder.JsonObjectRequestBuilder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsReporter {
  private static AnalyticsReporter instance;
  private String moneyHost = "https://money.service.example";
  private String blackholeHost = "https://blackhole.service.example";
  private String clientHost = "http://client.service.example";

  private AnalyticsReporter() {
  }

  /**
   * Synchronized so that concurrent first calls still create only one instance.
   */
  public static synchronized AnalyticsReporter getInstance(){
    if(instance==null){
      instance = new AnalyticsReporter();
    }
    return instance;
  }

  public void logEvent(String appKey, String key, Map<String, String> param) {
    JSONObject jsonParams = new JSONObject(param);
    JSONObject params = new JSONObject();
    // With org.json, putting a null value removes that name, so a null key or appKey leaves its
    // field out of the body.
    try {
      params.put("event_code", key);
      params.put("phone_model", Build.MODEL);
      params.put("params", jsonParams);
      params.put("app_key", appKey);
    } catch (JSONException e) {
    }
    // No response listener is set here, so the caller never learns whether the log was delivered.
    Request<String> builder = new JsonObjectRequestBuilder<String>()
        .setHttpPath(clientHost + "/sakura/api/logs")
        .setJsonObjectParams(params)
        .build();
    VolleyTools.getDefaultRequestQueue().add(builder);
  }
}
