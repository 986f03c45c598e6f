// Part of the replacement server (see StubServer): the OSS object storage of one bucket. Objects live in
// memory under their key (path /key); a PUT or DELETE names ("OSS keyId:signature") a key that
// getOssAuthCredentials issued, whose user owns what is put; a GET or HEAD is public (public-read bucket).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

public final class ObjectStore {
    static final String BUCKET = "aiwrite";
    static final String KEYS = "ossKeys";
    static final String OBJECTS = "ossObjects";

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

    /** Stores the object under the key, its MD5 as ETag; a GET of /key serves it. */
    static StoredObject put(Store store, String key, byte[] data, String contentType, String owner) throws Exception {
        String etag = "\"" + hex(MessageDigest.getInstance("MD5").digest(data)) + "\"";
        StoredObject o = new StoredObject(data, contentType, etag, owner);
        store.<StoredObject>table(OBJECTS).put(key, o);
        return o;
    }

    StubServer.Reply handle(Request req) throws Exception {
        String name = req.path.substring(1);
        Map<String, StoredObject> objects = store.table(OBJECTS);
        switch (req.method) {
            case "GET":
            case "HEAD": {
                // A GET ignores any Range header and always sends the whole object, unlike OSS,
                // which answers a range request with only the asked bytes.
                StoredObject o = objects.get(name);
                if (o == null) return error(404, "NoSuchKey", "The specified key does not exist.");
                StubServer.Reply r = new StubServer.Reply(200, o.contentType, o.data);
                r.headers.put("ETag", o.etag);
                return withId(r);
            }
            case "PUT": {
                String owner = owner(req);
                if (owner == null) return error(403, "InvalidAccessKeyId", "The access key id does not exist.");
                String type = req.header("content-type");
                StoredObject o = put(store, name, req.body, type == null ? "application/octet-stream" : type, owner);
                StubServer.Reply callback = OssCallback.run(req, name, o);
                StubServer.Reply r = callback != null ? callback : new StubServer.Reply(200, null, new byte[0]);
                r.headers.put("ETag", o.etag);
                return withId(r);
            }
            case "DELETE": {
                if (owner(req) == null) return error(403, "InvalidAccessKeyId", "The access key id does not exist.");
                objects.remove(name);
                return withId(new StubServer.Reply(204, null, new byte[0]));
            }
            default:
                return error(501, "NotImplemented", req.method + " is not supported here.");
        }
    }

    /** The user of the issued key that the request names, or null when it names none. */
    private String owner(Request req) {
        String auth = req.header("authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) return null;
        // Only the access key id is looked up. The signature after the last colon, the security
        // token and the key's expiry are never checked, unlike OSS, which rejects a mismatched
        // signature or an expired temporary key.
        return store.<String>table(KEYS).get(auth.substring(4, auth.lastIndexOf(':')));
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

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
