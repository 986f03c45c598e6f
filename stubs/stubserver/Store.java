// Part of the replacement server (see StubServer): its in-memory state, shared by every route class.
package stubserver;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {
    /** Error code for a call that needs a signed-in user and sends no token. */
    public static final int NOT_SIGNED_IN = 1001;
    /** Error code for an unknown or stale token; the app then signs the user out (BaseObserver). */
    public static final int TOKEN_INVALID = 1122;

    private final Map<String, Map<String, ?>> tables = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();

    /** A named table (key -> row), created empty on first use. */
    @SuppressWarnings("unchecked")
    public <V> Map<String, V> table(String name) {
        return (Map<String, V>) tables.computeIfAbsent(name, k -> new ConcurrentHashMap<String, Object>());
    }

    /** A new id, unique in this server. */
    public long nextId() {
        return ids.incrementAndGet();
    }

    /** Random hex text of the given number of bytes. */
    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Issues a new access token for the user. */
    public String issueToken(String uid) {
        String token = randomHex(16);
        tokens.put(token, uid);
        return token;
    }

    /** Makes a token invalid (sign-out, password change). */
    public void revokeToken(String token) {
        if (token != null) tokens.remove(token);
    }

    /** The uid whose token the request carries (parameter or header accessToken), or null. */
    public String uidOf(Request req) {
        String token = token(req);
        return token == null ? null : tokens.get(token);
    }

    /** The caller's uid; throws NOT_SIGNED_IN with no token, TOKEN_INVALID with an unknown one. */
    public String requireUid(Request req) throws ApiError {
        String token = token(req);
        if (token == null) throw new ApiError(NOT_SIGNED_IN);
        String uid = tokens.get(token);
        if (uid == null) throw new ApiError(TOKEN_INVALID);
        return uid;
    }

    private static String token(Request req) {
        String t = req.param("accessToken");
        if (t == null || t.isEmpty()) t = req.header("accessToken");
        return t == null || t.isEmpty() ? null : t;
    }
}
