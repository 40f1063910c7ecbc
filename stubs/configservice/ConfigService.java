package configservice;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer;

/**
 * Stand-in for the remote config service (config.example), which can't be had here. A request to
 * /client/.../<project> is answered with that project's config from this folder's files,
 * stubs/configservice/<project>/<version>.json: the version given by the "version" query
 * parameter, else the highest one. The answer is the service's wrapper {"code":0,"data":...} with
 * the config in the service's data format (Base64 of AES/ECB/PKCS5Padding, keyed by the MD5 of the
 * config key); an unknown project or version gets a non-zero code.
 */
public final class ConfigService {

    static final String KEY = "YOUR_CONFIG_KEY";

    public static void register(StubServer server) {
        server.route("config.example", "/client/", ConfigService::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        StubServer.body(exchange);
        String path = exchange.getRequestURI().getPath();
        String project = path.substring(path.lastIndexOf('/') + 1);
        String query = exchange.getRequestURI().getQuery();
        String version = query != null && query.startsWith("version=") ? query.substring(8) : null;
        File file = find(new File(System.getProperty("user.dir"), "stubs/configservice/" + project), version);
        String answer;
        if (file == null) {
            answer = "{\"code\":1,\"error\":\"no config for " + project + "\"}";
        } else {
            answer = "{\"code\":0,\"error\":\"\",\"data\":\""
                    + encrypt(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) + "\"}";
        }
        StubServer.reply(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static File find(File dir, String version) {
        if (version != null) {
            File file = new File(dir, version + ".json");
            return file.isFile() ? file : null;
        }
        File latest = null;
        int latestVersion = -1;
        String[] names = dir.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.matches("\\d+\\.json") && Integer.parseInt(name.replace(".json", "")) > latestVersion) {
                latestVersion = Integer.parseInt(name.replace(".json", ""));
                latest = new File(dir, name);
            }
        }
        return latest;
    }

    /** The service's data format, also used by tests to hand the router a table of their own. */
    public static String encrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] key = MessageDigest.getInstance("MD5").digest(KEY.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
