package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app calls by host name (*.example), which can't be had here: one
 * HTTP server on port 80 and one HTTPS server on port 443 of this machine (-Dstub.address, default
 * 127.0.0.1), to which stubs/hosts points every host name. Each area's stand-in service registers
 * the paths it answers with {@link #route}; runs and tests call {@link #start()} first.
 */
public final class StubServer {

    /** The stand-in services: each class has a static register(StubServer) method. */
    private static final String[] SERVICES = {
        "stubserver.MonitorServers",
        "userservice.UserService",
        "analyticsstub.AnalyticsServers",
        "stubserver.RpcGateway",
        "pushstub.PushIdService",
        "volleystub.VolleyStubService",
        "configservice.ConfigService",
        "stubserver.MessageCenterServer",
        "socialstub.SocialAuthServers",
        "webviewstub.WhitelistService",
        "webviewstub.TimeService",
        "activationstub.ActivationService",
        "uploadstub.UploadService",
    };

    private static StubServer instance;

    private final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();

    private StubServer() {
    }

    /** Starts the servers once and registers every stand-in service. */
    public static synchronized StubServer start() {
        if (instance != null) {
            return instance;
        }
        // Each test starts the app in a sandbox of its own, which loads this class anew: the
        // servers that an earlier sandbox of this JVM started are stopped, so these take the ports.
        Object earlier = System.getProperties().get(StubServer.class.getName());
        if (earlier instanceof Runnable) {
            ((Runnable) earlier).run();
        }
        StubServer server = new StubServer();
        try {
            InetAddress address = InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1"));
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
            http.createContext("/", server::dispatch);
            http.start();
            System.getProperties().put(StubServer.class.getName(), (Runnable) () -> http.stop(0));
            String keystore = System.getProperty("stub.keystore");
            if (keystore != null) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
                https.createContext("/", server::dispatch);
                https.start();
                System.getProperties().put(StubServer.class.getName(), (Runnable) () -> {
                    http.stop(0);
                    https.stop(0);
                });
            }
            for (String service : SERVICES) {
                Class.forName(service).getMethod("register", StubServer.class).invoke(null, server);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers failed to start", e);
        }
        instance = server;
        return server;
    }

    /** Answers the requests to {@code host} whose path starts with {@code pathPrefix}. */
    public void route(String host, String pathPrefix, HttpHandler handler) {
        routes.put(host + pathPrefix, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String key = host + exchange.getRequestURI().getPath();
        HttpHandler best = null;
        int bestLength = -1;
        for (Map.Entry<String, HttpHandler> route : routes.entrySet()) {
            if (key.startsWith(route.getKey()) && route.getKey().length() > bestLength) {
                best = route.getValue();
                bestLength = route.getKey().length();
            }
        }
        try {
            if (best == null) {
                reply(exchange, 404, "text/plain", ("no stand-in for " + key).getBytes("UTF-8"));
            } else {
                best.handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    /** The request body. */
    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Sends the status, content type and body. */
    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
