package volleystub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;
import org.msgpack.type.Value;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/**
 * Stand-in service for the servers the Volley wrapper (lib/volleytools, lib/wacvolley) and its
 * msgpack client talk to, on host volley.stub.example:
 * <ul>
 * <li>POST /json: answers {"code":0,"data":{"echo":body}}, or {"code":c,"error":...} when the body
 * has a non-zero "code";</li>
 * <li>GET /text: answers the query string as text;</li>
 * <li>POST /upload: answers the multipart body's size, content type and text;</li>
 * <li>GET /download: 4096 bytes (i % 256), from the Range start with 206 when one is asked;</li>
 * <li>/status/N: answers HTTP status N;</li>
 * <li>/token: reads the X-Access-Token header, whose text ends in its expiry time (epoch ms, after
 * its last '-'): answers code 5005 (token expired) once that time has passed, else the token as
 * data;</li>
 * <li>/maintenance: answers 503 with X-Maintenance and the notice in a meta tag;</li>
 * <li>POST /msgpack: unpacks the array body [code, info] and answers [code + 1, "echo " + info].</li>
 * </ul>
 */
public final class VolleyStubService {

    public static final String HOST = "volley.stub.example";
    public static final int DOWNLOAD_SIZE = 4096;

    private VolleyStubService() {
    }

    public static void register(StubServer s) {
        s.route(HOST, "/json", VolleyStubService::json);
        s.route(HOST, "/text", exchange -> StubServer.reply(exchange, 200, "text/plain; charset=utf-8",
                String.valueOf(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8)));
        s.route(HOST, "/upload", exchange -> {
            byte[] body = StubServer.body(exchange);
            String answer = body.length + "\n" + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(body, StandardCharsets.UTF_8);
            StubServer.reply(exchange, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        });
        s.route(HOST, "/download", VolleyStubService::download);
        s.route(HOST, "/status/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int status = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            StubServer.reply(exchange, status, "text/plain", ("status " + status).getBytes(StandardCharsets.UTF_8));
        });
        s.route(HOST, "/msgpack", VolleyStubService::msgpack);
        s.route(HOST, "/token", exchange -> {
            String token = exchange.getRequestHeaders().getFirst("X-Access-Token");
            boolean expired = Long.parseLong(token.substring(token.lastIndexOf('-') + 1)) < System.currentTimeMillis();
            String answer = expired ? "{\"code\":5005,\"error\":\"token expired\"}" : "{\"code\":0,\"data\":\"" + token + "\"}";
            StubServer.reply(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        });
        s.route(HOST, "/maintenance", exchange -> {
            exchange.getResponseHeaders().set("X-Maintenance", "1");
            StubServer.reply(exchange, 503, "text/html; charset=utf-8",
                    "<meta name=\"maintenance\" content=\"back at 10:00\">".getBytes(StandardCharsets.UTF_8));
        });
    }

    private static void json(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
            int code = request.optInt("code", 0);
            JSONObject answer = new JSONObject();
            answer.put("code", code);
            if (code == 0) {
                answer.put("data", new JSONObject().put("echo", request));
            } else {
                answer.put("error", "business error " + code);
            }
            StubServer.reply(exchange, 200, "application/json; charset=utf-8",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            StubServer.reply(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void download(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int start = range == null ? 0 : Integer.parseInt(range.replaceAll("[^0-9]", ""));
        byte[] body = new byte[DOWNLOAD_SIZE - start];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (start + i);
        }
        if (start > 0) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (DOWNLOAD_SIZE - 1) + "/" + DOWNLOAD_SIZE);
        }
        StubServer.reply(exchange, start > 0 ? 206 : 200, "application/octet-stream", body);
    }

    private static void msgpack(HttpExchange exchange) throws IOException {
        MessagePack pack = new MessagePack();
        Value[] request = pack.read(StubServer.body(exchange)).asArrayValue().getElementArray();
        BufferPacker packer = pack.createBufferPacker();
        packer.writeArrayBegin(2);
        packer.write(request[0].asIntegerValue().getInt() + 1);
        packer.write("echo " + request[1].asRawValue().getString());
        packer.writeArrayEnd();
        StubServer.reply(exchange, 200, "application/x-msgpack", packer.toByteArray());
    }
}
