// Part of the replacement server (see StubServer): the user's note labels. This is the one label store;
// other routes reach it through LabelRoutes.labels(store, uid).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LabelRoutes implements StubServer.Routes {
    /** No label with the given id. */
    static final int LABEL_NOT_FOUND = 1301;
    /** Another label already has that name. */
    static final int LABEL_EXISTS = 1302;
    /** Missing or unknown editType, or a missing name. */
    static final int BAD_EDIT = 1303;

    /** The user's labels, id -> name, in the order they were added. */
    static Map<String, String> labels(Store store, String uid) {
        return store.<Map<String, String>>table("labels")
                .computeIfAbsent(uid, k -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    @Override
    public void register(StubServer server) {
        Store store = server.store;
        server.on("getNoteLabel", req -> {
            Map<String, String> labels = labels(store, store.requireUid(req));
            List<Map<String, String>> list = new ArrayList<>();
            synchronized (labels) {
                for (Map.Entry<String, String> e : labels.entrySet()) {
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("labelId", e.getKey());
                    item.put("labelName", e.getValue());
                    list.add(item);
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("list", list);
            return out;
        });
        // editType 0 adds labelName as a new label, 1 renames labelId to labelName, 2 deletes labelId.
        server.on("noteLabelEdit", req -> {
            Map<String, String> labels = labels(store, store.requireUid(req));
            String type = req.param("editType");
            String id = req.param("labelId");
            String name = req.param("labelName");
            synchronized (labels) {
                if ("0".equals(type) || "1".equals(type)) {
                    if (name == null || name.isEmpty()) throw new ApiError(BAD_EDIT);
                    for (Map.Entry<String, String> e : labels.entrySet()) {
                        if (e.getValue().equals(name) && !e.getKey().equals(id)) throw new ApiError(LABEL_EXISTS);
                    }
                    if ("0".equals(type)) {
                        id = String.valueOf(store.nextId());
                    } else if (id == null || !labels.containsKey(id)) {
                        throw new ApiError(LABEL_NOT_FOUND);
                    }
                    labels.put(id, name);
                } else if ("2".equals(type)) {
                    if (id == null || labels.remove(id) == null) throw new ApiError(LABEL_NOT_FOUND);
                } else {
                    throw new ApiError(BAD_EDIT);
                }
            }
            Map<String, String> out = new LinkedHashMap<>();
            out.put("labelId", id);
            return out;
        });
    }
}
