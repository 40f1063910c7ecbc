package analyticsstub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Stand-in for the analytics servers the point analytics send to, which can't be had here:
 * Lotuseed's upload and online config, Umeng's event collector and the client log host of
 * AnalyticsReporter. Each request is recorded (host, path, body) and answered with success.
 */
public final class AnalyticsServers {
    public static final String LOTUSEED_HOST = "lotuseed.analytics.example";
    public static final String UMENG_HOST = "umeng.analytics.example";
    public static final String CLIENT_HOST = "client.service.example";

    /** One request that reached a stand-in. */
    public static final class Request {
        public final String host;
        public final String path;
        public final byte[] body;

        Request(String host, String path, byte[] body) {
            this.host = host;
            this.path = path;
            this.body = body;
        }

        public String text() {
            return new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }

    private static final List<Request> requests = new ArrayList<>();

    private AnalyticsServers() {
    }

    public static void register(StubServer server) {
        server.route(LOTUSEED_HOST, "/api/upload", e -> record(LOTUSEED_HOST, e, "text/plain", "ok"));
        server.route(LOTUSEED_HOST, "/api/config", e -> record(LOTUSEED_HOST, e, "application/json", "{}"));
        server.route(UMENG_HOST, "/api/event", e -> record(UMENG_HOST, e, "application/json", "{\"success\":true}"));
        server.route(CLIENT_HOST, "/sakura/api/logs", e -> record(CLIENT_HOST, e, "application/json", "{\"code\":0}"));
    }

    /** The requests recorded so far for a host, oldest first. */
    public static List<Request> requests(String host) {
        List<Request> result = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.host.equals(host)) {
                    result.add(request);
                }
            }
        }
        return result;
    }

    public static void clear() {
        synchronized (requests) {
            requests.clear();
        }
    }

    private static void record(String host, HttpExchange exchange, String type, String answer) throws IOException {
        byte[] body = StubServer.body(exchange);
        synchronized (requests) {
            requests.add(new Request(host, exchange.getRequestURI().getPath(), body));
        }
        StubServer.reply(exchange, 200, type, answer.getBytes("UTF-8"));
    }
}
