// Part of the replacement server (see StubServer): the OSS object storage of one bucket. Objects live in
// memory under their key (path /key); a PUT or DELETE must carry an OSS signature ("OSS keyId:signature", HMAC-SHA1 of the
// request) made with keys that getOssAuthCredentials issued; a GET or HEAD is public (public-read bucket).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ObjectStore {
    static final String BUCKET = "aiwrite";
    static final String KEYS = "ossKeys";
    static final String OBJECTS = "ossObjects";
    private static final List<String> SUB_RESOURCES = List.of("acl", "uploads", "location", "cors",
            "logging", "website", "referer", "lifecycle", "delete", "append", "tagging", "objectMeta",
            "uploadId", "partNumber", "security-token", "position", "img", "style", "styleName",
            "replication", "replicationProgress", "replicationLocation", "cname", "bucketInfo", "comp",
            "qos", "live", "status", "vod", "startTime", "endTime", "symlink", "x-oss-process",
            "response-content-type", "response-content-language", "response-expires",
            "response-cache-control", "response-content-disposition", "response-content-encoding");

    /** Issued temporary keys. */
    static final class Key {
        final String uid, secret, token;
        final long expires;

        Key(String uid, String secret, String token, long expires) {
            this.uid = uid;
            this.secret = secret;
            this.token = token;
            this.expires = expires;
        }
    }

    /** One stored object. */
    public static final class StoredObject {
        public final byte[] data;
        public final String contentType;
        public final String etag;
        public final String owner;

        StoredObject(byte[] data, String contentType, String etag, String owner) {
            this.data = data;
            this.contentType = contentType;
            this.etag = etag;
            this.owner = owner;
        }
    }

    private final Store store;

    ObjectStore(Store store) {
        this.store = store;
    }

    /** The stored object under the key, or null. */
    public static StoredObject get(Store store, String key) {
        return store.<StoredObject>table(OBJECTS).get(key);
    }

    StubServer.Reply handle(Request req) throws Exception {
        String name = req.path.substring(1);
        Map<String, StoredObject> objects = store.table(OBJECTS);
        switch (req.method) {
            case "GET":
            case "HEAD": {
                StoredObject o = objects.get(name);
                if (o == null) return error(404, "NoSuchKey", "The specified key does not exist.");
                StubServer.Reply r = new StubServer.Reply(200, o.contentType, o.data);
                r.headers.put("ETag", o.etag);
                return withId(r);
            }
            case "PUT": {
                Key key = verify(req);
                if (key == null) return error(403, "SignatureDoesNotMatch", "The request signature does not match.");
                String type = req.header("content-type");
                String etag = "\"" + hex(MessageDigest.getInstance("MD5").digest(req.body)) + "\"";
                objects.put(name, new StoredObject(req.body, type == null ? "application/octet-stream" : type, etag, key.uid));
                StubServer.Reply callback = OssCallback.run(req, name, objects.get(name));
                StubServer.Reply r = callback != null ? callback : new StubServer.Reply(200, null, new byte[0]);
                r.headers.put("ETag", etag);
                return withId(r);
            }
            case "DELETE": {
                if (verify(req) == null) return error(403, "SignatureDoesNotMatch", "The request signature does not match.");
                objects.remove(name);
                return withId(new StubServer.Reply(204, null, new byte[0]));
            }
            default:
                return error(501, "NotImplemented", req.method + " is not supported here.");
        }
    }

    /** The issued key whose signature the request carries, or null when it has none or a wrong one. */
    private Key verify(Request req) throws Exception {
        String auth = req.header("authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) return null;
        String keyId = auth.substring(4, auth.lastIndexOf(':'));
        Key key = store.<Key>table(KEYS).get(keyId);
        if (key == null || key.expires < System.currentTimeMillis()) return null;
        if (!key.token.equals(req.header("x-oss-security-token"))) return null;
        StringBuilder s = new StringBuilder();
        s.append(req.method).append('\n')
                .append(nz(req.header("content-md5"))).append('\n')
                .append(nz(req.header("content-type"))).append('\n')
                .append(nz(req.header("date"))).append('\n');
        TreeMap<String, String> oss = new TreeMap<>();
        for (Map.Entry<String, String> h : req.headers.entrySet()) {
            if (h.getKey().startsWith("x-oss-")) oss.put(h.getKey(), h.getValue().trim());
        }
        for (Map.Entry<String, String> h : oss.entrySet()) s.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        s.append('/').append(BUCKET).append(req.path);
        List<String> sub = new ArrayList<>();
        if (req.query != null) {
            for (String p : req.query.split("&")) {
                String k = java.net.URLDecoder.decode(p.split("=", 2)[0], StandardCharsets.UTF_8);
                if (SUB_RESOURCES.contains(k)) sub.add(java.net.URLDecoder.decode(p, StandardCharsets.UTF_8));
            }
        }
        Collections.sort(sub);
        if (!sub.isEmpty()) s.append('?').append(String.join("&", sub));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(s.toString().getBytes(StandardCharsets.UTF_8)));
        return expected.equals(auth.substring(auth.lastIndexOf(':') + 1)) ? key : null;
    }

    private StubServer.Reply error(int status, String code, String message) {
        String id = store.randomHex(12);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + id + "</RequestId><HostId>127.0.0.1</HostId></Error>";
        StubServer.Reply r = new StubServer.Reply(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
        r.headers.put("x-oss-request-id", id);
        return r;
    }

    private StubServer.Reply withId(StubServer.Reply r) {
        r.headers.put("x-oss-request-id", store.randomHex(12));
        return r;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
