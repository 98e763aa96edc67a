// Stand-in for Sketchfab's web site and API (which cannot be reached here): a small HTTP server on
// this machine doing the work of the calls the app makes. The OAuth page issues tokens to the
// app's redirect URI; the v3 API takes model uploads and reports their processing; the model
// options (v3) and settings (v2) are stored; logout forgets the tokens.
package sketchfab;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SketchfabStandIn {
    /** An uploaded model. */
    public static class Model {
        public final byte[] file;
        public final Map<String, String> fields;
        public final Map<String, String> options = new ConcurrentHashMap<>();
        public volatile String settings;
        volatile int statusChecks;

        Model(byte[] file, Map<String, String> fields) {
            this.file = file;
            this.fields = fields;
        }
    }

    private final HttpServer server;
    private final String redirectUri;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    public final Map<String, Model> models = new ConcurrentHashMap<>();

    /**
     * Listens on a free port of this machine; the login page redirects to redirectUri.
     */
    public SketchfabStandIn(String redirectUri) throws IOException {
        this.redirectUri = redirectUri;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server's address, as "http://127.0.0.1:port". */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try {
            if (method.equals("GET") && path.startsWith("/oauth2/authorize")) {
                authorize(exchange);
            } else if (method.equals("GET") && path.equals("/logout")) {
                tokens.clear();
                send(exchange, 200, "text/html", "<html><body>Logged out</body></html>");
            } else if (method.equals("POST") && path.equals("/v3/models")) {
                upload(exchange);
            } else if (path.matches("/v3/models/[^/]+")) {
                status(exchange, path.substring("/v3/models/".length()));
            } else if (method.equals("PATCH") && path.matches("/v3/models/[^/]+/options")) {
                options(exchange, path.split("/")[3]);
            } else if (method.equals("PATCH") && path.matches("/v2/models/[^/]+")) {
                settings(exchange, path.split("/")[3]);
            } else {
                send(exchange, 404, "application/json", "{\"detail\": \"Not found\"}");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", "{\"detail\": \"" + e.getMessage() + "\"}");
        }
    }

    /**
     * Issues a new token to the registered redirect URI, with the state it was given.
     */
    private void authorize(HttpExchange exchange) throws IOException {
        // Only response_type is checked: client_id, redirect_uri and scope in the query are
        // ignored and no sign-in is asked, so every request gets a token, whereas Sketchfab's page
        // has the user sign in and checks the client's registered id.
        Map<String, String> query = query(exchange.getRequestURI());
        if (!"token".equals(query.get("response_type"))) {
            send(exchange, 400, "text/html", "unsupported response_type");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        // The fragment carries only access_token, token_type and state, and the token never
        // expires here, unlike Sketchfab's, whose redirect also gives expires_in.
        exchange.getResponseHeaders().set("Location", redirectUri + "#access_token=" + token
                + "&token_type=Bearer&state=" + query.getOrDefault("state", ""));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void upload(HttpExchange exchange) throws IOException {
        if (!authorized(exchange))
            return;
        Map<String, byte[]> parts = multipart(exchange);
        byte[] file = parts.get("modelFile");
        if (file == null) {
            send(exchange, 400, "application/json", "{\"modelFile\": [\"This field is required.\"]}");
            return;
        }
        Map<String, String> fields = new HashMap<>();
        for (String name : new String[] {"name", "description"})
            fields.put(name, parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : "");
        String uid = UUID.randomUUID().toString().replace("-", "");
        models.put(uid, new Model(file, fields));
        send(exchange, 201, "application/json", "{\"uid\": \"" + uid + "\", \"uri\": \"" + address() + "/v3/models/" + uid + "\"}");
    }

    /**
     * PENDING at the first look, then SUCCEEDED when the uploaded zip holds an OBJ, else FAILED.
     */
    private void status(HttpExchange exchange, String uid) throws IOException {
        Model model = find(exchange, uid);
        if (model == null)
            return;
        // Status goes from PENDING straight to SUCCEEDED or FAILED by whether the zip has an .obj
        // entry; Sketchfab also reports PROCESSING and accepts many other 3D formats.
        String processing = model.statusChecks++ == 0 ? "PENDING" : holdsObj(model.file) ? "SUCCEEDED" : "FAILED";
        send(exchange, 200, "application/json", "{\"uid\": \"" + uid + "\", \"status\": {\"processing\": \"" + processing + "\"}}");
    }

    private void options(HttpExchange exchange, String uid) throws IOException {
        if (!authorized(exchange))
            return;
        Model model = find(exchange, uid);
        if (model == null)
            return;
        for (Map.Entry<String, byte[]> part : multipart(exchange).entrySet())
            model.options.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    private void settings(HttpExchange exchange, String uid) throws IOException {
        if (!authorized(exchange))
            return;
        Model model = find(exchange, uid);
        if (model == null)
            return;
        model.settings = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        send(exchange, 200, "application/json", model.settings);
    }

    /**
     * The model, or null after answering 404.
     */
    private Model find(HttpExchange exchange, String uid) throws IOException {
        Model model = models.get(uid);
        if (model == null)
            send(exchange, 404, "application/json", "{\"detail\": \"Not found\"}");
        return model;
    }

    private boolean authorized(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("Bearer ") && tokens.contains(header.substring(7)))
            return true;
        send(exchange, 401, "application/json", "{\"detail\": \"Invalid token.\"}");
        return false;
    }

    private static boolean holdsObj(byte[] zip) {
        try (ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = entries.getNextEntry()) != null; ) {
                if (entry.getName().toLowerCase().endsWith(".obj"))
                    return true;
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /**
     * The parts of a multipart/form-data body, by name.
     */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!boundary.find())
            throw new IllegalArgumentException("no multipart boundary");
        // ISO-8859-1 maps each byte to one char, so file contents survive the split.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd)
                continue;
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> values = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    values.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
