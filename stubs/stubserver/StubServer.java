// Stands for the app's REST server and its OSS object storage, neither of which can be had: one small
// replacement server (JDK HttpServer + Gson) that does the real work of each endpoint. main() starts it
// (port from the first argument); tests start it in process through TestServer.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer {

    /** The route classes. */
    static Routes[] ROUTES = {
            new StartRoutes(),
            new RecognizeRoutes(),
            new LabelRoutes(),
            new AccountRoutes(),
            new CourseRoutes(),
            new WeikeRoutes(),
            new NoteRoutes(),
    };

    public interface Routes {
        void register(StubServer server);
    }

    /** Answers one API call; the value returned is the envelope's result. */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    /** Answers one call without the envelope. */
    public interface RawHandler {
        Reply handle(Request req) throws Exception;
    }

    /** A response as it goes out: status, content type and bytes. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store = new Store();
    final ObjectStore objects = new ObjectStore(store);
    private final Map<String, RawHandler> routes = new ConcurrentHashMap<>();
    private final HttpServer http;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        for (Routes r : ROUTES) r.register(this);
    }

    /** Starts a server on the loopback address; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL of the API, ending with "/" as Retrofit wants it. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The endpoint for the OSS SDK (an IP host, so the SDK puts the bucket in the path). */
    public String ossEndpoint() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers an API endpoint answered inside the BaseEntity envelope. */
    public void on(String name, Handler h) {
        routes.put("/" + name, req -> {
            Object out;
            try {
                Object r = h.handle(req);
                out = r instanceof Envelope ? r : new Envelope(0, r, null);
            } catch (ApiError e) {
                out = new Envelope(e.code, null, null);
            }
            return json(200, out);
        });
    }

    /** Registers an endpoint answered as the handler builds it. */
    public void raw(String name, RawHandler h) {
        routes.put("/" + name, h);
    }

    /** Result plus an accessToken in the envelope. */
    public static Object withToken(Object result, String token) {
        return new Envelope(0, result, token);
    }

    public static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8",
                GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** The BaseEntity envelope as the app reads it. */
    static final class Envelope {
        final int errorCode;
        final Object result;
        final String accessToken;

        Envelope(int errorCode, Object result, String accessToken) {
            this.errorCode = errorCode;
            this.result = result;
            this.accessToken = accessToken;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = read(ex);
            RawHandler h = routes.get(req.path);
            if (h != null) {
                reply = h.handle(req);
            } else {
                reply = objects.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, String> e : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(e.getKey(), e.getValue());
        }
        if (reply.contentType != null) ex.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        }
        ex.close();
    }

    private static Request read(HttpExchange ex) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            body = out.toByteArray();
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, java.util.List<String>> e : ex.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        // The OSS SDK asks an IP endpoint for "//key" (no bucket), which URI would read as a host.
        String raw = ex.getRequestURI().toString().replaceFirst("^/+", "/");
        URI uri = URI.create(raw);
        return new Request(ex.getRequestMethod(), uri.getPath(), uri.getRawQuery(), headers, params, body);
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Runs the server alone until the process is stopped: port from the first argument, else the
     *  system property stubserver.port, else 8091. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 8091);
        StubServer s = start(port);
        System.out.println("stub server on " + s.url() + " (OSS endpoint " + s.ossEndpoint() + ")");
        Thread.currentThread().join();
    }
}
