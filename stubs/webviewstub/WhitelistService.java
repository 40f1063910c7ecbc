package webviewstub;

import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/**
 * Stand-in service for the WebView library's host whitelist (dyn.foxtrot.example
 * /trinity/white-list.json): answers {"list":[...]} with the hosts whose pages get the session
 * cookies.
 */
public final class WhitelistService {

    public static final String HOST = "dyn.foxtrot.example";
    public static final String[] HOSTS = {"loanapp.example", "huodong.loanapp.example", "alpha.example"};

    private WhitelistService() {
    }

    public static void register(StubServer s) {
        s.route(HOST, "/trinity/white-list.json", exchange -> {
            StringBuilder json = new StringBuilder("{\"list\":[");
            for (int i = 0; i < HOSTS.length; i++) {
                json.append(i == 0 ? "\"" : ",\"").append(HOSTS[i]).append('"');
            }
            json.append("]}");
            StubServer.reply(exchange, 200, "application/json; charset=utf-8",
                    json.toString().getBytes(StandardCharsets.UTF_8));
        });
    }
}
