// Part of the replacement server (see StubServer): the OSS upload callback. A PUT that carries
// x-oss-callback (base64 JSON: callbackUrl, callbackBody, callbackBodyType) and x-oss-callback-var (base64
// JSON of x:vars) makes the store POST the body, with ${x:..}, ${object}, ${bucket}, ${size}, ${etag} and
// ${mimeType} filled in, to the callback URL, and answer the PUT with that reply, as Aliyun OSS does.
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OssCallback {
    private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)\\}");

    private OssCallback() {
    }

    /** The callback's reply for a PUT of key that asked for one, or null when it did not. */
    static StubServer.Reply run(Request req, String key, ObjectStore.StoredObject stored) throws Exception {
        String header = req.header("x-oss-callback");
        if (header == null) return null;
        Map<String, String> param = StubServer.GSON.fromJson(decode(header),
                new TypeToken<Map<String, String>>() { }.getType());
        Map<String, String> vars = new HashMap<>();
        String varHeader = req.header("x-oss-callback-var");
        if (varHeader != null) {
            vars.putAll(StubServer.GSON.fromJson(decode(varHeader), new TypeToken<Map<String, String>>() { }.getType()));
        }
        vars.put("bucket", ObjectStore.BUCKET);
        vars.put("object", key);
        vars.put("size", String.valueOf(stored.data.length));
        vars.put("etag", stored.etag.replace("\"", ""));
        vars.put("mimeType", stored.contentType);
        boolean form = !"application/json".equals(param.get("callbackBodyType"));
        Matcher m = VAR.matcher(param.getOrDefault("callbackBody", ""));
        StringBuffer body = new StringBuffer();
        while (m.find()) {
            String v = vars.getOrDefault(m.group(1), "");
            m.appendReplacement(body, Matcher.quoteReplacement(form ? URLEncoder.encode(v, StandardCharsets.UTF_8) : v));
        }
        m.appendTail(body);

        // This POST carries no Authorization or x-oss-pub-key-url header, unlike OSS, which signs
        // its callback so the receiving server can verify it.
        HttpURLConnection c = (HttpURLConnection) new URL(param.get("callbackUrl")).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", form ? "application/x-www-form-urlencoded" : "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        if (in != null) in.transferTo(reply);
        // Only the status is checked, so a 200 reply whose body is not JSON still counts as
        // success, unlike OSS, which also fails it.
        if (status != 200) {
            return new StubServer.Reply(203, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>"
                    + "CallbackFailed</Code><Message>Response body is not valid json format.</Message></Error>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return new StubServer.Reply(200, "application/json", reply.toByteArray());
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
    }
}
