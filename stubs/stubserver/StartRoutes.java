// Part of the replacement server (see StubServer): the calls the app makes at start, OSS credentials and
// the recognition-service key.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

final class StartRoutes implements StubServer.Routes {
    /** How long issued OSS keys stay valid. */
    static final long KEY_LIFETIME_MS = 3600_000L;

    @Override
    public void register(StubServer server) {
        Store store = server.store;
        // Temporary OSS keys for the signed-in user plus the bucket and path prefixes to upload under;
        // answered without the envelope, statusCode 0 when issued.
        server.raw("getOssAuthCredentials", req -> {
            Map<String, Object> out = new LinkedHashMap<>();
            String uid;
            try {
                uid = store.requireUid(req);
            } catch (ApiError e) {
                out.put("statusCode", e.code);
                return StubServer.json(200, out);
            }
            String ak = "STS." + store.randomHex(8);
            String sk = store.randomHex(16);
            String token = store.randomHex(24);
            long expires = System.currentTimeMillis() + KEY_LIFETIME_MS;
            store.<String>table(ObjectStore.KEYS).put(ak, uid);
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            Map<String, String> path = new LinkedHashMap<>();
            path.put("bucketName", ObjectStore.BUCKET);
            path.put("recordPath", "aiwrite/app/record/");
            path.put("dotPath", "aiwrite/app/dotData/");
            path.put("imagePath", "aiwrite/app/dotPicture/");
            out.put("statusCode", 0);
            out.put("accessKeyId", ak);
            out.put("accessKeySecret", sk);
            out.put("securityToken", token);
            out.put("expiration", iso.format(new Date(expires)));
            out.put("ossPath", path);
            return StubServer.json(200, out);
        });
        // A new access token for the caller; the old one stops working.
        server.on("refreshToken", req -> {
            String uid = store.requireUid(req);
            if (!uid.equals(req.param("uId"))) throw new ApiError(Store.TOKEN_INVALID);
            store.revokeToken(req.param("accessToken"));
            return StubServer.withToken(new LinkedHashMap<String, Object>(), store.issueToken(uid));
        });
        // The handwriting-recognition service key of the signed-in user, made once and kept.
        server.on("recognizeGet", req -> {
            String uid = store.requireUid(req);
            return store.<Map<String, String>>table("recognizeKeys").computeIfAbsent(uid, k -> {
                Map<String, String> key = new LinkedHashMap<>();
                key.put("apiId", String.valueOf(store.nextId()));
                key.put("apiKey", store.randomHex(16));
                return key;
            });
        });
    }
}
