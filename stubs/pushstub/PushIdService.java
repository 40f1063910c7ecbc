package pushstub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer;

/**
 * Stand-in for the push server (push.example, and push-test.example for the test environment)
 * that stores the app's push ids. POST /msg/user/pushid with {"pushId","channelType","systeminfo"}
 * records the id under the device (systeminfo, the device the request names) and the channel, and
 * answers {"code":0,"data":"ok"}; a body without pushId or channelType answers a non-zero code.
 */
public final class PushIdService {

    public static final String HOST = "push.example";
    public static final String TEST_HOST = "push-test.example";

    /** device -> channel -> the ids received, oldest first. */
    private static final Map<String, Map<String, List<String>>> RECEIVED = new ConcurrentHashMap<>();

    private PushIdService() {
    }

    public static void register(StubServer s) {
        s.route(HOST, "/msg/user/pushid", PushIdService::pushId);
        s.route(TEST_HOST, "/msg/user/pushid", PushIdService::pushId);
    }

    /** The ids received for the device and channel, oldest first. */
    public static synchronized List<String> ids(String device, int channel) {
        Map<String, List<String>> channels = RECEIVED.get(device);
        List<String> ids = channels == null ? null : channels.get(String.valueOf(channel));
        return ids == null ? new ArrayList<String>() : new ArrayList<>(ids);
    }

    /** Forgets every id received. */
    public static synchronized void clear() {
        RECEIVED.clear();
    }

    private static void pushId(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject body = new JSONObject(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
            String pushId = body.optString("pushId", "");
            String channel = body.optString("channelType", "");
            if (pushId.isEmpty() || channel.isEmpty()) {
                answer.put("code", 400).put("error", "pushId and channelType are required");
            } else {
                record(body.optString("systeminfo", ""), channel, pushId);
                answer.put("code", 0).put("data", "ok");
            }
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        StubServer.reply(exchange, 200, "application/json; charset=utf-8",
                answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized void record(String device, String channel, String pushId) {
        RECEIVED.computeIfAbsent(device, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(channel, k -> new ArrayList<>()).add(pushId);
    }
}
