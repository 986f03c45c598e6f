// Part of the replacement server (see StubServer): the user's notes (editNote creates, updates and deletes;
// getNoteList pages them). A note's files are the objects the app uploaded to the object store under its
// cache names (<uid>-<noteId>.txt, <uid>-<noteId>-thumbnail.png, <uid>-<noteId>-<time>.mp3); its labels are
// ids into LabelRoutes' store.
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NoteRoutes implements StubServer.Routes {
    /** No note with the given id for this user. */
    static final int NOTE_NOT_FOUND = 1401;
    /** Unknown noteOperate. */
    static final int BAD_OPERATE = 1402;

    /** A stored note. */
    static final class Note {
        String noteId;
        String noteName;
        long createTime;
        long editTime;
        List<String> labelIds = new ArrayList<>();
        /** Server time of the last change, compared with a client's latestGetTime. */
        long changed;
    }

    /** The user's notes, id -> note. */
    static Map<String, Note> notes(Store store, String uid) {
        return store.<Map<String, Note>>table("notes")
                .computeIfAbsent(uid, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** Ids of the user's deleted notes -> server time of the deletion. */
    static Map<String, Long> deleted(Store store, String uid) {
        return store.<Map<String, Long>>table("deletedNotes")
                .computeIfAbsent(uid, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    @Override
    public void register(StubServer server) {
        Store store = server.store;
        // noteOperate 0 creates a note (a new server id), 1 updates noteId, 2 deletes noteId.
        server.on("editNote", req -> {
            String uid = store.requireUid(req);
            Map<String, Note> notes = notes(store, uid);
            String op = req.param("noteOperate");
            Note note;
            if ("0".equals(op)) {
                note = new Note();
                note.noteId = String.valueOf(store.nextId());
            } else if ("1".equals(op) || "2".equals(op)) {
                note = notes.get(req.param("noteId"));
                if (note == null) throw new ApiError(NOTE_NOT_FOUND);
            } else {
                throw new ApiError(BAD_OPERATE);
            }
            long now = System.currentTimeMillis();
            if ("2".equals(op)) {
                notes.remove(note.noteId);
                deleted(store, uid).put(note.noteId, now);
            } else {
                note.noteName = req.param("noteName");
                note.createTime = parseLong(req.param("createTime"), now);
                note.editTime = parseLong(req.param("editTime"), now);
                note.labelIds = new ArrayList<>();
                String labels = req.param("labelList");
                if (labels != null && !labels.isEmpty()) {
                    List<Object> ids = StubServer.GSON.fromJson(labels, new TypeToken<List<Object>>() { }.getType());
                    for (Object id : ids) note.labelIds.add(id instanceof Double ? String.valueOf(((Double) id).longValue()) : String.valueOf(id));
                }
                note.changed = now;
                notes.put(note.noteId, note);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("noteId", note.noteId);
            out.put("dotPath", "aiwrite/app/dotData/");
            out.put("recordPath", "aiwrite/app/record/");
            out.put("imagePath", "aiwrite/app/dotPicture/");
            return out;
        });
        // listType 0 lists all notes, 1 those whose name contains filterContent, 2 those with label
        // filterContent; newest edit first. beforeNoteId gives the page after that note; latestGetTime
        // gives only the notes changed since then, with the ids deleted since then in deleteInfo.
        server.on("getNoteList", req -> {
            String uid = store.requireUid(req);
            List<Note> all;
            Map<String, Note> notes = notes(store, uid);
            synchronized (notes) {
                all = new ArrayList<>(notes.values());
            }
            all.sort((a, b) -> Long.compare(b.editTime, a.editTime));
            String type = req.param("listType");
            String filter = req.param("filterContent");
            List<Note> matching = new ArrayList<>();
            for (Note n : all) {
                if ("1".equals(type) && (n.noteName == null || filter == null || !n.noteName.contains(filter))) continue;
                if ("2".equals(type) && !n.labelIds.contains(filter)) continue;
                matching.add(n);
            }
            List<String> deleteList = new ArrayList<>();
            String since = req.param("latestGetTime");
            String before = req.param("beforeNoteId");
            List<Note> selected = matching;
            if (since != null) {
                long t = parseLong(since, 0);
                selected = new ArrayList<>();
                for (Note n : matching) if (n.changed > t) selected.add(n);
                Map<String, Long> gone = deleted(store, uid);
                synchronized (gone) {
                    for (Map.Entry<String, Long> e : gone.entrySet()) if (e.getValue() > t) deleteList.add(e.getKey());
                }
            } else if (before != null) {
                int i = 0;
                while (i < matching.size() && !matching.get(i).noteId.equals(before)) i++;
                selected = matching.subList(Math.min(i + 1, matching.size()), matching.size());
            }
            int number = (int) parseLong(req.param("number"), 20);
            if (number > 0 && selected.size() > number) selected = selected.subList(0, number);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Note n : selected) list.add(toEntity(server, uid, n));
            Map<String, Object> deleteInfo = new LinkedHashMap<>();
            deleteInfo.put("deleteType", "increment");
            deleteInfo.put("deleteList", deleteList);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("totalCount", matching.size());
            out.put("currentPage", 1);
            out.put("pageCount", number > 0 ? (matching.size() + number - 1) / number : 1);
            out.put("deleteInfo", deleteInfo);
            out.put("list", list);
            return out;
        });
    }

    /** The note as the app's NoteEntity reads it, with its uploaded files and its labels. */
    private static Map<String, Object> toEntity(StubServer server, String uid, Note n) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("noteId", n.noteId);
        e.put("noteName", n.noteName);
        e.put("createTime", n.createTime);
        e.put("modifyTime", n.editTime);
        String base = uid + "-" + n.noteId;
        Map<String, Object> dot = null;
        Map<String, Object> preview = null;
        List<Map<String, Object>> records = new ArrayList<>();
        Map<String, ObjectStore.StoredObject> objects = server.store.table(ObjectStore.OBJECTS);
        List<String> names = new ArrayList<>(objects.keySet());
        Collections.sort(names);
        for (String bucketAndKey : names) {
            String file = bucketAndKey.substring(bucketAndKey.lastIndexOf('/') + 1);
            if (file.equals(base + ".txt")) {
                dot = file(server, bucketAndKey, file, n.editTime);
            } else if (file.equals(base + "-thumbnail.png")) {
                preview = file(server, bucketAndKey, file, n.editTime);
            } else if (file.startsWith(base + "-") && file.endsWith(".mp3")
                    && file.substring(base.length() + 1, file.length() - 4).matches("\\d+")) {
                records.add(file(server, bucketAndKey, file, Long.parseLong(file.substring(base.length() + 1, file.length() - 4))));
            }
        }
        e.put("dotFiles", dot);
        e.put("recordFiles", records);
        Map<String, Object> images = new LinkedHashMap<>();
        images.put("preview", preview);
        images.put("imgData", new ArrayList<>());
        e.put("imageFiles", images);
        Map<String, String> labels = LabelRoutes.labels(server.store, uid);
        List<Map<String, String>> label = new ArrayList<>();
        for (String id : n.labelIds) {
            String name = labels.get(id);
            if (name == null) continue;
            Map<String, String> l = new LinkedHashMap<>();
            l.put("id", id);
            l.put("content", name);
            label.add(l);
        }
        e.put("label", label);
        return e;
    }

    private static Map<String, Object> file(StubServer server, String bucketAndKey, String name, long time) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("isNew", false);
        f.put("modifyTime", time);
        f.put("id", bucketAndKey);
        f.put("name", name);
        f.put("url", server.ossEndpoint() + "/" + bucketAndKey);
        f.put("fileUrl", server.ossEndpoint() + "/" + bucketAndKey);
        f.put("objectKey", bucketAndKey);
        return f;
    }

    private static long parseLong(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
