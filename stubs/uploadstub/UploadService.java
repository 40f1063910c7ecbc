package uploadstub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/**
 * Stand-in for the photo upload server that the page names in nativeTakePhoto's uploadUrl, on host
 * upload.loanapp.example:
 * <ul>
 * <li>POST /upload: takes a multipart body with the app's appKey and X-Access-Token headers, keeps
 * the "file" part and answers {"code":0,"url":".../files/N.jpg"}; without an appKey it answers
 * {"code":-1,"error":"missing appKey"} with HTTP 401;</li>
 * <li>GET /files/N.jpg: the stored bytes.</li>
 * </ul>
 */
public final class UploadService {
    public static final String HOST = "upload.loanapp.example";
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private UploadService() {
    }

    public static void register(StubServer s) {
        s.route(HOST, "/upload", UploadService::upload);
        s.route(HOST, "/files/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            byte[] data = FILES.get(name);
            if (data == null) {
                StubServer.reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                StubServer.reply(exchange, 200, "image/jpeg", data);
            }
        });
    }

    /** The stored file of an answered URL, or null. */
    public static byte[] file(String url) {
        return FILES.get(url.substring(url.lastIndexOf('/') + 1));
    }

    /** The X-Access-Token the file of an answered URL came with. */
    public static String token(String url) {
        return TOKENS.get(url.substring(url.lastIndexOf('/') + 1));
    }

    private static void upload(HttpExchange exchange) throws IOException {
        byte[] body = StubServer.body(exchange);
        String appKey = exchange.getRequestHeaders().getFirst("appKey");
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        byte[] file = b < 0 ? null : filePart(body, type.substring(b + "boundary=".length()));
        if (appKey == null || appKey.isEmpty()) {
            StubServer.reply(exchange, 401, "application/json", "{\"code\":-1,\"error\":\"missing appKey\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (file == null) {
            StubServer.reply(exchange, 400, "application/json", "{\"code\":-1,\"error\":\"no file part\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = COUNTER.incrementAndGet() + ".jpg";
        FILES.put(name, file);
        String token = exchange.getRequestHeaders().getFirst("X-Access-Token");
        TOKENS.put(name, token == null ? "" : token);
        String answer = "{\"code\":0,\"url\":\"https://" + HOST + "/files/" + name + "\"}";
        StubServer.reply(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** The bytes of the part named "file" with an image content type, or null. */
    private static byte[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            if (head.contains("name=\"file\"") && head.contains("Content-Type: image/")) {
                String data = part.substring(headEnd + 4);
                if (data.endsWith("\r\n")) {
                    data = data.substring(0, data.length() - 2);
                }
                return data.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}
