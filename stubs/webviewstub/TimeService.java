package webviewstub;

import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/**
 * Stand-in for the time server that the WebView library's token check asks
 * (www.examplecorp.example/hibrid/now.jsp): answers this machine's current time in milliseconds,
 * a bare number.
 */
public final class TimeService {

    public static final String HOST = "www.examplecorp.example";

    private TimeService() {
    }

    public static void register(StubServer s) {
        s.route(HOST, "/hibrid/now.jsp", exchange -> StubServer.reply(exchange, 200,
                "text/plain; charset=utf-8",
                String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8)));
    }
}
