// Part of the replacement server (see StubServer): handwriting-recognition results kept per user and note.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class RecognizeRoutes implements StubServer.Routes {
    static final String TABLE = "recognitions";

    @Override
    public void register(StubServer server) {
        Store store = server.store;
        // The stored result of a note ({recgTime, language, recgData}), or no result when none was uploaded.
        server.on("getRecognize", req -> {
            String uid = store.requireUid(req);
            return store.<Map<String, String>>table(TABLE).get(uid + "/" + req.param("noteId"));
        });
        // Keeps the uploaded result of a note (the newest upload wins) and answers its recgTime.
        StubServer.Handler upload = req -> {
            String uid = store.requireUid(req);
            String noteId = req.param("noteId");
            if (noteId == null || noteId.isEmpty()) throw new ApiError(1002);
            Map<String, String> row = new LinkedHashMap<>();
            String time = req.param("uploadTime");
            row.put("recgTime", time == null || time.isEmpty() ? String.valueOf(System.currentTimeMillis()) : time);
            row.put("language", req.param("language"));
            row.put("recgData", req.param("recgData"));
            store.<Map<String, String>>table(TABLE).put(uid + "/" + noteId, row);
            Map<String, String> out = new LinkedHashMap<>();
            out.put("recgTime", row.get("recgTime"));
            return out;
        };
        server.on("postRecognize", upload);
        server.on("recognizeUpload", upload);
    }
}
