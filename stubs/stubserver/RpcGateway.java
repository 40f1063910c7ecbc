package stubserver;

import com.lanrovan.idl.service.ResultError;
import com.lanrovan.idl.service.SRemote;
import com.lanrovan.idl.service.ServiceKeyUtil;
import com.lanrovan.pack.factory.Cast;
import com.lanrovan.pack.factory.CastFactory;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the RPC gateway that the idl client (com.lanrovan.idl.client) calls, which can't be
 * had here. It answers POST http://rpc.example/r/&lt;app&gt;/&lt;Domain&gt;/&lt;method&gt;: checks the
 * "sign" header (MD5 hex of the path from "/r/" and the body), decodes the arguments by the Cast of
 * the "dt" header, runs the method of the service registered with {@link #serve} under that app
 * and domain, and answers in the same data type: the result, or a ResultError (code "404" for an
 * unknown method, "401" for a bad sign, "500" with the message when the service throws).
 */
public final class RpcGateway {

    /** The host name that stubs/hosts points at this machine; use "http://" + HOST as the app's location. */
    public static final String HOST = "rpc.example";

    /** "app/Domain.method" to the service and its method. */
    private static final Map<String, Object[]> METHODS = new ConcurrentHashMap<>();

    private RpcGateway() {
    }

    public static void register(StubServer server) {
        server.route(HOST, ServiceKeyUtil.PATH_START, RpcGateway::handle);
    }

    /** Runs calls to {@code app} on the service: its first interface names the domain. */
    public static void serve(String app, SRemote service) {
        for (Method method : service.getClass().getInterfaces()[0].getMethods()) {
            METHODS.put(app + "/" + ServiceKeyUtil.getFull(service, method), new Object[] {service, method});
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String dt = "j".equals(exchange.getRequestHeaders().getFirst("dt")) ? "j" : "p";
        Cast cast = CastFactory.getCast(dt);
        byte[] body = StubServer.body(exchange);
        String app = path.split("/")[2];
        Object[] target = METHODS.get(app + "/" + ServiceKeyUtil.getFull(path));
        try {
            if (target == null) {
                answer(exchange, dt, 404, cast, new ResultError("404", "no method " + path));
                return;
            }
            String sign = exchange.getRequestHeaders().getFirst("sign");
            if (body.length > 0 && !md5Hex(exchange.getRequestURI().getRawPath().getBytes(StandardCharsets.UTF_8), body).equals(sign)) {
                answer(exchange, dt, 401, cast, new ResultError("401", "bad sign"));
                return;
            }
            Method method = (Method) target[1];
            Object[] args = body.length == 0 ? new Object[0] : cast.cast(body, method.getGenericParameterTypes());
            Object result;
            try {
                result = method.invoke(target[0], args);
            } catch (InvocationTargetException e) {
                answer(exchange, dt, 500, cast, new ResultError("500", e.getCause().getMessage()));
                return;
            }
            answer(exchange, dt, 200, cast, method.getReturnType() == void.class ? null : result);
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, String dt, int status, Cast cast, Object value)
            throws Exception {
        exchange.getResponseHeaders().set("dt", dt);
        byte[] body = value == null ? new byte[0] : cast.cast(new Object[] {value}, true);
        StubServer.reply(exchange, status, "application/octet-stream", body);
    }

    private static String md5Hex(byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        for (byte[] part : parts) {
            digest.update(part);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
