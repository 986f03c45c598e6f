// Part of the replacement server (see StubServer): one incoming HTTP request.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class Request {
    public final String method;
    /** Decoded path, e.g. "/getOssAuthCredentials" or "/bucket/dir/key". */
    public final String path;
    /** Raw query string (null when none). */
    public final String query;
    /** Header names in lower case, first value of each. */
    public final Map<String, String> headers;
    /** Query parameters and url-encoded form fields, decoded. */
    public final Map<String, String> params;
    public final byte[] body;

    Request(String method, String path, String query, Map<String, String> headers,
            Map<String, String> params, byte[] body) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.headers = headers;
        this.params = params;
        this.body = body;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body read as JSON into the given type. */
    public <T> T json(Class<T> type) {
        return StubServer.GSON.fromJson(bodyText(), type);
    }
}
