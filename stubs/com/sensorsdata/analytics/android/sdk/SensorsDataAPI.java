/*
 * Each tracked event goes out at once in its own POST, with no local store, batching or retry, so
 * an event that fails to send is lost; the SensorsData SDK keeps events in a local database and
 * flushes them in batches.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SensorsData Android SDK (not served by the registry): only the members the app
 * calls. {@link #track} posts each event as one JSON object ({@code type}, {@code event},
 * {@code time}, {@code distinct_id}, {@code login_id}, {@code properties}) to the server URL
 * given to {@link #sharedInstance(Context, String, DebugMode)}, one at a time on a background
 * thread.
 */
public class SensorsDataAPI {

    public enum DebugMode {
        DEBUG_OFF,
        DEBUG_AND_TRACK
    }

    private static SensorsDataAPI instance;

    private final String serverUrl;
    private final DebugMode debugMode;
    private final String anonymousId;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile String loginId;

    private SensorsDataAPI(Context context, String serverUrl, DebugMode debugMode) {
        this.serverUrl = serverUrl;
        this.debugMode = debugMode;
        this.anonymousId = java.util.UUID.randomUUID().toString();
    }

    public static synchronized SensorsDataAPI sharedInstance(Context context, String serverUrl, DebugMode debugMode) {
        if (instance == null) {
            instance = new SensorsDataAPI(context.getApplicationContext(), serverUrl, debugMode);
        }
        return instance;
    }

    /** The instance made by the three-argument call. */
    public static synchronized SensorsDataAPI sharedInstance() {
        // Before the three-argument call this gives null, unlike the SDK, which gives an empty
        // implementation whose calls do nothing.
        return instance;
    }

    public String getLoginId() {
        return loginId;
    }

    public void login(String loginId) {
        this.loginId = loginId;
    }

    public void logout() {
        this.loginId = null;
    }

    public void track(String eventName, JSONObject properties) {
        final JSONObject event = new JSONObject();
        try {
            event.put("type", "track");
            event.put("event", eventName);
            event.put("time", System.currentTimeMillis());
            event.put("distinct_id", loginId != null ? loginId : anonymousId);
            event.put("login_id", loginId);
            event.put("properties", properties == null ? new JSONObject() : new JSONObject(properties.toString()));
        } catch (JSONException e) {
            Log.e("SA.SensorsDataAPI", "bad properties of " + eventName, e);
            return;
        }
        if (debugMode == DebugMode.DEBUG_AND_TRACK) {
            Log.i("SA.SensorsDataAPI", "track: " + event);
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                send(event.toString());
            }
        });
    }

    private void send(String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code != 200) {
                Log.w("SA.SensorsDataAPI", "server answered " + code);
            }
            connection.disconnect();
        } catch (Exception e) {
            Log.w("SA.SensorsDataAPI", "event not sent", e);
        }
    }
}
