package com.umeng.analytics;

import android.content.Context;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Umeng analytics agent (MobclickAgent), which is
 * not served: the members UmengEventTracker calls. It keeps the signed-in user and the open pages
 * and sends each event, page and sign-in as JSON, one request each on a background thread, to the
 * analytics stand-in server (stubs/analyticsstub).
 */
public final class MobclickAgent {
    static final String SERVER_URL = "http://umeng.analytics.example/api/event";

    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    private static final Map<String, Long> pageStarts = new HashMap<>();
    private static String userId;

    private MobclickAgent() {
    }

    /** onProfileSignIn: the user of the events from now on; an empty id signs off. */
    public static synchronized void onProfileSignIn(String id) {
        userId = id == null || id.isEmpty() ? null : id;
        send("profile", null, null, null);
    }

    /** onEvent */
    public static void onEvent(Context context, String eventId) {
        send("event", eventId, null, null);
    }

    /** onEvent with attributes */
    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        send("event", eventId, attributes, null);
    }

    /** onPageStart */
    public static void onPageStart(String page) {
        synchronized (pageStarts) {
            pageStarts.put(page, System.currentTimeMillis());
        }
        send("page_start", page, null, null);
    }

    /** onPageEnd: sends the time since the page began. */
    public static void onPageEnd(String page) {
        Long start;
        synchronized (pageStarts) {
            start = pageStarts.remove(page);
        }
        send("page_end", page, null, start == null ? null : System.currentTimeMillis() - start);
    }

    private static void send(String type, String id, Map<String, String> attributes, Long duration) {
        final JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            body.put("id", id);
            synchronized (MobclickAgent.class) {
                body.put("user", userId);
            }
            if (attributes != null) {
                body.put("attributes", new JSONObject(new HashMap<>(attributes)));
            }
            body.put("duration", duration);
            body.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(SERVER_URL).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    // dropped, as the agent drops what it can't send
                }
            }
        });
    }
}
