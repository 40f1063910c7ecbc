package activationstub;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/**
 * Stand-in for the app's activation server (/dawnapp/activate on the home page hosts): records
 * each activation body it receives and answers {"code":0,"data":{"activationId":"..."}}.
 */
public final class ActivationService {

    public static final String[] HOSTS = {"api.test.example", "credit.staging.example", "credit.example"};

    /** The request bodies received, oldest first. */
    public static final List<String> ACTIVATIONS = new CopyOnWriteArrayList<>();

    private ActivationService() {
    }

    public static void register(StubServer s) {
        for (String host : HOSTS) {
            s.route(host, "/dawnapp/activate", exchange -> {
                ACTIVATIONS.add(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
                String json = "{\"code\":0,\"data\":{\"activationId\":\"act-" + ACTIVATIONS.size() + "\"}}";
                StubServer.reply(exchange, 200, "application/json; charset=utf-8",
                        json.getBytes(StandardCharsets.UTF_8));
            });
        }
    }
}
