package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the monitor's servers: the log server (common.example: log upload, crash reports
 * and the app switch), the SensorsData event receivers (log.example, and sensordata.example and
 * sensordata.staging.example that the app names) and the QA event log
 * (client.example). It records every body it is sent, under "host/path" (log uploads decrypted
 * with the key the log SDK shares with its server), answers 200, and answers the app switch with
 * {@link #appSwitchStatus}.
 */
public final class MonitorServers {

    /** Bodies received, by "host/path". */
    public static final Map<String, List<String>> RECEIVED = new ConcurrentHashMap<>();
    /** The app switch: 1 keeps monitoring on, 0 turns it off. */
    public static volatile int appSwitchStatus = 1;
    /** When set, log uploads are refused with 500 (and recorded after a "refused" line). */
    public static volatile boolean refuseLogs;

    private static final byte[] LOG_KEY = "lanrovanLogSdk16".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] LOG_IV = "monitorLogIv0016".getBytes(StandardCharsets.US_ASCII);

    private MonitorServers() {
    }

    public static void register(StubServer s) {
        s.route("common.example", "/client/api/getAppSwitch", exchange -> {
            record(exchange, "");
            StubServer.reply(exchange, 200, "application/json",
                    ("{\"code\":0,\"status\":" + appSwitchStatus + "}").getBytes(StandardCharsets.UTF_8));
        });
        s.route("common.example", "/client/api/logs", exchange -> {
            byte[] body = StubServer.body(exchange);
            if (refuseLogs) {
                record(exchange, "refused\n" + logText(body));
                StubServer.reply(exchange, 500, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
                return;
            }
            record(exchange, logText(body));
            StubServer.reply(exchange, 200, "application/json", "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
        });
        s.route("sensordata.example", "/segmentation", exchange -> {
            record(exchange, new String(StubServer.body(exchange), StandardCharsets.UTF_8));
            StubServer.reply(exchange, 200, "text/plain", new byte[0]);
        });
        s.route("sensordata.staging.example", "/sensor/sa", exchange -> {
            record(exchange, new String(StubServer.body(exchange), StandardCharsets.UTF_8));
            StubServer.reply(exchange, 200, "text/plain", new byte[0]);
        });
        s.route("log.example", "/sensor/sa", exchange -> {
            record(exchange, new String(StubServer.body(exchange), StandardCharsets.UTF_8));
            StubServer.reply(exchange, 200, "text/plain", new byte[0]);
        });
        s.route("client.example", "/sakura/api/logs", exchange -> {
            record(exchange, new String(StubServer.body(exchange), StandardCharsets.UTF_8));
            StubServer.reply(exchange, 200, "application/json", "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The bodies received at "host/path", oldest first. */
    public static List<String> received(String hostPath) {
        return RECEIVED.computeIfAbsent(hostPath, k -> new CopyOnWriteArrayList<>());
    }

    private static void record(HttpExchange exchange, String body) {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String query = exchange.getRequestURI().getRawQuery();
        received(host + exchange.getRequestURI().getPath()).add(query == null ? body : query + "\n" + body);
    }

    /** Log uploads come AES-encrypted; crash reports as plain JSON. */
    private static String logText(byte[] body) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(LOG_KEY, "AES"), new IvParameterSpec(LOG_IV));
            return new String(cipher.doFinal(body), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return new String(body, StandardCharsets.UTF_8);
        }
    }
}
