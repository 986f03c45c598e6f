// Part of the replacement server (see StubServer): accounts (register, logins, WeChat binding), passwords,
// phone changes, tokens, profile and avatar, feedback, and the region list read from regions.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AccountRoutes implements StubServer.Routes {
    public static final String ACCOUNTS = "accounts";
    public static final String FEEDBACK = "feedback";

    static final int WRONG_PASSWORD = 1007;
    static final int NOT_REGISTERED = 1009;
    static final int NOT_BOUND = 1010;
    static final int WRONG_CODE = 1012;
    static final int ALREADY_REGISTERED = 1013;
    static final int MISSING_FIELD = 1014;
    /** checkAccount / checkPhoneRegistered statuses. */
    static final String STATUS_NEW = "1200", STATUS_BOUND = "1201", STATUS_REGISTERED = "1202";

    /** Test numbers: loginByCode and loginByVerifyCode take the fixed code 123456 for them (no screen of the app sends it). */
    static final List<String> TEST_PHONES = Arrays.asList("12312341231", "12312341232", "12312341233",
            "12312341234", "12312341235", "12300000000", "13000000000", "13900000000");
    static final String TEST_CODE = "123456";
    static final long TOKEN_LIFETIME_MS = 30L * 24 * 3600_000L;

    /** One account as the server keeps it (table "accounts", key uid). */
    public static final class Account {
        public String uid;
        public String name;
        public String password;
        public String nickName;
        public String schoolId = "0";
        public String schoolName = "";
        public String provId = "";
        public String cityId = "";
        public String countyId = "";
        public String gradeId = "";
        public String gradeName = "";
        public String subjectId = "";
        public String subjectName = "";
        public String portraitUrl = "";
        public String openId;
        public String unionId;
        public String refreshToken;
    }

    private Store store;
    private JsonArray regions;

    @Override
    public void register(StubServer server) {
        store = server.store;
        server.on("loginByPassword", req -> {
            Account a = byPhone(req.param("name"));
            if (a == null) throw new ApiError(NOT_REGISTERED);
            if (a.password == null || !a.password.equals(req.param("password"))) throw new ApiError(WRONG_PASSWORD);
            return signIn(a);
        });
        server.on("loginByOpenId", req -> {
            Account a = byOpenId(required(req, "openId"));
            if (a == null) throw new ApiError(NOT_BOUND);
            return signIn(a);
        });
        StubServer.Handler byCode = req -> {
            String phone = required(req, "name");
            if (!TEST_PHONES.contains(phone) || !TEST_CODE.equals(req.param("code"))) throw new ApiError(WRONG_CODE);
            return signIn(findOrCreate(phone));
        };
        server.on("loginByCode", byCode);
        server.on("loginByVerifyCode", byCode);
        // The login after the SMS service has verified the phone (token = the phone), or by WeChat openId.
        server.on("login", req -> {
            String openId = req.param("openId");
            if (openId != null && !openId.isEmpty()) {
                Account a = byOpenId(openId);
                if (a == null) throw new ApiError(NOT_BOUND);
                return signIn(a);
            }
            return signIn(findOrCreate(required(req, "token")));
        });
        server.on("register", req -> signIn(create(required(req, "name"), required(req, "password"), null, null)));
        server.on("bindRegister", req -> signIn(create(required(req, "name"), required(req, "password"),
                required(req, "openId"), req.param("unionId"))));
        server.on("bindPhone", req -> {
            String openId = required(req, "openId");
            Account a = byPhone(required(req, "name"));
            if (a == null) throw new ApiError(NOT_REGISTERED);
            synchronized (a) {
                if (a.openId != null && !a.openId.equals(openId)) throw new ApiError(ALREADY_REGISTERED);
                a.openId = openId;
                a.unionId = req.param("unionId");
            }
            return signIn(a);
        });
        server.on("checkAccount", req -> {
            Account a = byPhone(required(req, "name"));
            return status(a == null ? STATUS_NEW : a.openId != null ? STATUS_BOUND : STATUS_REGISTERED);
        });
        server.on("checkPhoneRegistered", req -> status(byPhone(required(req, "name")) == null ? STATUS_NEW : STATUS_REGISTERED));
        server.on("getUserInfo", req -> userInfo(account(req)));
        server.on("editUserInfo", req -> {
            Account a = account(req);
            synchronized (a) {
                a.nickName = orKeep(req.param("nickName"), a.nickName);
                a.schoolName = orKeep(req.param("schoolName"), a.schoolName);
                a.provId = orKeep(req.param("provId"), a.provId);
                a.cityId = orKeep(req.param("cityId"), a.cityId);
                a.countyId = orKeep(req.param("countyId"), a.countyId);
            }
            return new LinkedHashMap<>();
        });
        server.on("editHead", req -> {
            Account a = account(req);
            byte[] image = filePart(req);
            if (image == null || image.length == 0) throw new ApiError(MISSING_FIELD);
            String key = "headimgs/" + a.uid + ".jpg";
            // Kept with the stored objects: the app's portrait address points at /headimgs/ here.
            ObjectStore.put(store, key, image, "image/jpeg", a.uid);
            a.portraitUrl = key;
            Map<String, String> out = new LinkedHashMap<>();
            out.put("portraitUrl", key);
            return out;
        });
        server.on("changePassword", req -> {
            Account a = account(req);
            a.password = required(req, "password");
            return new LinkedHashMap<>();
        });
        server.on("verifyPassword", req -> {
            Account a = account(req);
            if (a.password == null || !a.password.equals(req.param("password"))) throw new ApiError(WRONG_PASSWORD);
            return new LinkedHashMap<>();
        });
        server.on("updatePhone", req -> {
            Account a = account(req);
            String phone = required(req, "name");
            synchronized (AccountRoutes.class) {
                if (byPhone(phone) != null) throw new ApiError(ALREADY_REGISTERED);
                a.name = phone;
            }
            store.revokeToken(req.param("accessToken"));
            return new LinkedHashMap<>();
        });
        server.on("updatePassword", req -> {
            Account a = byPhone(required(req, "name"));
            if (a == null) throw new ApiError(NOT_REGISTERED);
            a.password = required(req, "password");
            return new LinkedHashMap<>();
        });
        StubServer.Handler feedback = req -> {
            Account a = account(req);
            Map<String, String> item = new LinkedHashMap<>();
            item.put("uId", a.uid);
            item.put("opinion", required(req, "opinion"));
            item.put("contact", req.param("contact"));
            item.put("appVersion", req.param("appVersion"));
            item.put("appPlatform", req.param("appPlatform"));
            store.<Map<String, String>>table(FEEDBACK).put(String.valueOf(store.nextId()), item);
            return new LinkedHashMap<>();
        };
        server.on("postFeedback", feedback);
        server.on("submitFeedback", feedback);
        server.on("getRegions", req -> regions());
    }

    /** The account of the phone, or null. */
    Account byPhone(String phone) {
        if (phone == null) return null;
        for (Account a : store.<Account>table(ACCOUNTS).values()) {
            if (phone.equals(a.name)) return a;
        }
        return null;
    }

    private Account byOpenId(String openId) {
        for (Account a : store.<Account>table(ACCOUNTS).values()) {
            if (openId.equals(a.openId)) return a;
        }
        return null;
    }

    private Account create(String phone, String password, String openId, String unionId) throws ApiError {
        synchronized (AccountRoutes.class) {
            if (byPhone(phone) != null) throw new ApiError(ALREADY_REGISTERED);
            Account a = new Account();
            a.uid = String.valueOf(store.nextId());
            a.name = phone;
            a.password = password;
            a.nickName = phone.length() > 4 ? "用户" + phone.substring(phone.length() - 4) : phone;
            a.openId = openId;
            a.unionId = unionId;
            store.<Account>table(ACCOUNTS).put(a.uid, a);
            return a;
        }
    }

    private Account findOrCreate(String phone) throws ApiError {
        synchronized (AccountRoutes.class) {
            Account a = byPhone(phone);
            return a != null ? a : create(phone, null, null, null);
        }
    }

    /** The account whose token the request carries. */
    private Account account(Request req) throws ApiError {
        Account a = store.<Account>table(ACCOUNTS).get(store.requireUid(req));
        if (a == null) throw new ApiError(Store.TOKEN_INVALID);
        return a;
    }

    private Object signIn(Account a) {
        String token = store.issueToken(a.uid);
        a.refreshToken = store.randomHex(16);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uId", Integer.parseInt(a.uid));
        info.put("name", a.name);
        info.put("nickName", a.nickName);
        info.put("schoolId", a.schoolId);
        info.put("headimg", a.portraitUrl);
        info.put("accessToken", token);
        info.put("refreshToken", a.refreshToken);
        info.put("expireTime", System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        return StubServer.withToken(info, token);
    }

    private static Map<String, String> status(String status) {
        Map<String, String> out = new LinkedHashMap<>();
        out.put("status", status);
        return out;
    }

    private Map<String, String> userInfo(Account a) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        out.put("name", a.name);
        out.put("nickName", a.nickName);
        out.put("portraitUrl", a.portraitUrl);
        out.put("schoolId", a.schoolId);
        out.put("schoolName", a.schoolName);
        out.put("provId", a.provId);
        out.put("cityId", a.cityId);
        out.put("countyId", a.countyId);
        JsonObject prov = find(regions(), "city", a.provId);
        JsonObject city = prov == null ? null : find(prov.get("city"), "county", a.cityId);
        JsonObject county = city == null ? null : find(city.get("county"), null, a.countyId);
        out.put("provName", prov == null ? null : prov.get("name").getAsString());
        out.put("cityName", city == null ? null : city.get("name").getAsString());
        out.put("countyName", county == null ? null : county.get("name").getAsString());
        out.put("gradeId", a.gradeId);
        out.put("gradeName", a.gradeName);
        out.put("subjectId", a.subjectId);
        out.put("subjectName", a.subjectName);
        return out;
    }

    /** The region with the code in a list (array, or one object); null if none. */
    private static JsonObject find(JsonElement list, String childKey, String code) {
        if (list == null || code == null || code.isEmpty()) return null;
        List<JsonElement> items = new ArrayList<>();
        if (list.isJsonArray()) list.getAsJsonArray().forEach(items::add);
        else items.add(list);
        for (JsonElement e : items) {
            if (code.equals(e.getAsJsonObject().get("code").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The region tree, read once from the data file (system property stubserver.regions). */
    private synchronized JsonArray regions() throws IOException {
        if (regions == null) {
            String path = System.getProperty("stubserver.regions", "stubs/stubserver/regions.json");
            regions = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonArray();
        }
        return regions;
    }

    private static String required(Request req, String name) throws ApiError {
        String v = req.param(name);
        if (v == null || v.trim().isEmpty()) throw new ApiError(MISSING_FIELD);
        return v;
    }

    private static String orKeep(String value, String old) {
        return value == null ? old : value;
    }

    /** The bytes of the multipart part named "file", or null. */
    private static byte[] filePart(Request req) {
        String type = req.header("content-type");
        if (type == null || !type.contains("boundary=")) return null;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\"")) continue;
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }
}
