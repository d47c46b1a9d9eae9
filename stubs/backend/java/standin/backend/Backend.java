package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the app's backend server (which cannot be had): a small HTTP server on the loopback
 * address that does the backend's work from the data files in stubs/backend/data. It answers the
 * app's API calls (POST, JSON body or multipart with the JSON in the part "data", app token in the
 * header X-LunaMAS-App-Token) and serves stored files through the file proxy
 * /fileproxy/&lt;uuid&gt;[/&lt;name&gt;]?auth_token=sha256hex(secret + uuid).
 */
public class Backend {

    /** An API route: gets the request, answers with the JSON body. */
    public interface Route {
        JSONObject handle(Request request) throws Exception;
    }

    /** One API request as the app sends it. */
    public static class Request {
        public final String route;
        public final Map<String, String> headers;
        public final JSONObject params;
        public final Map<String, byte[]> files;

        Request(String route, Map<String, String> headers, JSONObject params, Map<String, byte[]> files) {
            this.route = route;
            this.headers = headers;
            this.params = params;
            this.files = files;
        }

        public String deviceId() {
            return headers.getOrDefault("x-lunamas-device-guid", "");
        }
    }

    private final Path data;
    private final int port;
    private final JSONObject app;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private HttpServer server;

    /** What the backend was sent, in order: the API calls (route and body). */
    public final List<Request> received = new ArrayList<>();
    /** The stored app config that the config call answers with (a file in the data folder). */
    public String configFile = "config.json";
    /** The stored versions that the version check compares the app's version with. */
    public JSONObject versionCheck;
    /** While set, requests wait for it before they are answered (as a slow network would). */
    public volatile java.util.concurrent.CountDownLatch hold;
    /** The stat points received. */
    public final List<JSONObject> statPoints = new ArrayList<>();
    /** The form submissions stored, with the uuids of their files. */
    public final List<JSONObject> formSubmissions = new ArrayList<>();
    /** The push registration (token and tags) per device id. */
    public final Map<String, JSONObject> pushRegistrations = new HashMap<>();
    /** Further apps that call this backend too: their secret by their app token. */
    public final Map<String, String> appSecrets = new HashMap<>();
    /** Routes whose answers go out encrypted (x-lunamas-crypt: 1) with the calling app's secret. */
    public final java.util.Set<String> cryptRoutes = new java.util.HashSet<>();

    public Backend(Path data, int port) throws Exception {
        this.data = data;
        this.port = port;
        this.app = new JSONObject(read("app.json"));
        this.versionCheck = new JSONObject(read("version_check.json"));
        new AppRoutes(this).register();
        new ChatRoutes(this).register();
        new FormRoutes(this).register();
        new GarbageRoutes(this).register();
        new PreviewRoutes(this).register();
    }

    public void route(String route, Route handler) {
        routes.put(route, handler);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public Backend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String read(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
    }

    /** A stored file's URL, as FileUrlBuilder builds it. */
    public String fileUrl(String uuid) {
        return baseUrl() + "/fileproxy/" + uuid + "?auth_token=" + authToken(uuid);
    }

    /** Keeps an uploaded file so that the file proxy serves it under the returned uuid. */
    public synchronized String storeUpload(String name, byte[] content) {
        String uuid = "upload-" + (uploads.size() + 1) + "-" + name.replaceAll("[^A-Za-z0-9.]", "");
        uploads.put(uuid, content);
        return uuid;
    }

    /**
     * Fills the placeholders of stored JSON: ${server}, ${file:uuid} (a file proxy URL) and
     * ${date:M,D HH:mm} (day D of the month M months from the current one, so dates stay current).
     */
    public String expand(String json) {
        StringBuilder out = new StringBuilder();
        int at = 0;
        while (true) {
            int start = json.indexOf("${", at);
            if (start < 0) {
                break;
            }
            int end = json.indexOf('}', start);
            String key = json.substring(start + 2, end);
            out.append(json, at, start);
            out.append(key.equals("server") ? baseUrl() : key.startsWith("file:") ? fileUrl(key.substring(5))
                    : key.startsWith("date:") ? date(key.substring(5)) : "${" + key + "}");
            at = end + 1;
        }
        return out.append(json.substring(at)).toString();
    }

    static String date(String spec) {
        String[] parts = spec.split("[, ]");
        return java.time.LocalDate.now().plusMonths(Integer.parseInt(parts[0])).withDayOfMonth(Integer.parseInt(parts[1]))
                .atTime(java.time.LocalTime.parse(parts[2])).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    public String authToken(String uuid) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((app.getString("secret") + uuid).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject app() {
        return app;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            if (hold != null) {
                hold.await(10, java.util.concurrent.TimeUnit.SECONDS);
            }
            URI uri = exchange.getRequestURI();
            if (uri.getPath().startsWith("/fileproxy/")) {
                serveFile(exchange, uri);
            } else {
                serveApi(exchange, uri.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", ("{\"success\":false,\"error\":" + JSONObject.quote(e.toString()) + "}").getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, URI uri) throws IOException {
        String[] parts = uri.getPath().substring("/fileproxy/".length()).split("/");
        String uuid = parts[0];
        String query = uri.getQuery() == null ? "" : uri.getQuery();
        if (!query.contains("auth_token=" + authToken(uuid))) {
            send(exchange, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] content;
        synchronized (this) {
            content = uploads.get(uuid);
        }
        String type = "application/octet-stream";
        if (content == null) {
            Path file = findFile(uuid);
            if (file == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            content = Files.readAllBytes(file);
            String name = file.getFileName().toString();
            if (name.endsWith(".json")) {
                content = ascii(expand(new String(content, StandardCharsets.UTF_8))).getBytes(StandardCharsets.US_ASCII);
                type = "application/json";
            } else if (name.endsWith(".png")) {
                type = "image/png";
            } else if (name.endsWith(".pdf")) {
                type = "application/pdf";
            } else if (name.endsWith(".html")) {
                type = "text/html";
            } else if (name.endsWith(".mp3")) {
                type = "audio/mpeg";
            }
        }
        send(exchange, 200, type, content);
    }

    private Path findFile(String uuid) throws IOException {
        try (java.util.stream.Stream<Path> files = Files.list(data.resolve("files"))) {
            return files.filter(f -> f.getFileName().toString().startsWith(uuid + ".")).findFirst().orElse(null);
        }
    }

    private void serveApi(HttpExchange exchange, String route) throws Exception {
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        String token = headers.get("x-lunamas-app-token");
        if (!app.getString("token").equals(token) && !appSecrets.containsKey(token)) {
            send(exchange, 401, "application/json", "{\"success\":false,\"message\":\"unknown app token\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Route handler = routes.get(route);
        if (handler == null) {
            send(exchange, 404, "application/json", "{\"success\":false,\"message\":\"no such route\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = headers.getOrDefault("content-type", "");
        JSONObject params;
        Map<String, byte[]> files = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            Map<String, byte[]> parts = Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9));
            params = new JSONObject(new String(parts.getOrDefault("data", "{}".getBytes()), StandardCharsets.UTF_8));
            parts.remove("data");
            files.putAll(parts);
        } else {
            params = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
        }
        Request request = new Request(route, headers, params, files);
        synchronized (this) {
            received.add(request);
        }
        JSONObject answer = handler.handle(request);
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        if (cryptRoutes.contains(route)) {
            exchange.getResponseHeaders().set("x-lunamas-crypt", "1");
            out = encrypt(appSecrets.getOrDefault(token, app.getString("secret")), out);
        }
        send(exchange, 200, "application/json; charset=utf-8", out);
    }

    /** AES-256-CBC, key sha256(secret), a random 16-byte IV before the cipher text. */
    static byte[] encrypt(String secret, byte[] plain) throws Exception {
        byte[] iv = new byte[16];
        new java.security.SecureRandom().nextBytes(iv);
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(plain);
        byte[] out = new byte[16 + sealed.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(sealed, 0, out, 16, sealed.length);
        return out;
    }

    /** JSON text with every non-ASCII character written as a \\u escape, readable in any charset. */
    static String ascii(String json) {
        StringBuilder out = new StringBuilder();
        for (char c : json.toCharArray()) {
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }

    /** The API calls received on a route, newest last. */
    public synchronized List<Request> received(String route) {
        List<Request> list = new ArrayList<>();
        for (Request r : received) {
            if (r.route.equals(route)) {
                list.add(r);
            }
        }
        return list;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("success", true);
    }

    static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("success", false).put("message", message);
    }

}
