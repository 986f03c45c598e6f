// Part of the replacement server (see StubServer): the course ("weike") calls: list, next page, search by
// name, delete and the share toggle, over the courses the server holds for each user.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CourseRoutes implements StubServer.Routes {
    /** The table of courses, classId -> Course; the publish calls store their courses here too. */
    public static final String TABLE = "courses";
    /** Error code for a course the caller does not hold. */
    public static final int NO_SUCH_COURSE = 2001;

    /** One stored course, sent as the app's ClassInfo. status "1" is published, "2" a draft. */
    public static final class Course {
        public String classId;
        public String className;
        public String modifyTime;
        public String subjectId;
        public String gradeId;
        public String videoTime;
        public String videoUrl;
        public String videoImg;
        public String gradeName;
        public String subjectName;
        public String share = "0";
        public String status;
        public transient String uid;
    }

    /** Newest first; the larger id first when two share a time. */
    static final Comparator<Course> ORDER = Comparator
            .comparingLong((Course c) -> Long.parseLong(c.modifyTime)).reversed()
            .thenComparing(Comparator.comparingLong((Course c) -> Long.parseLong(c.classId)).reversed());

    @Override
    public void register(StubServer server) {
        Store store = server.store;
        // The first page of the caller's courses of one status (type 1 published, 2 drafts).
        server.on("getMicroClassList", req -> {
            String uid = store.requireUid(req);
            List<Course> all = courses(store, uid, req.param("type"), null);
            return page(all, 0, number(req));
        });
        // The page that follows lastClassId in the same order.
        server.on("getMicroClassListAfter", req -> {
            String uid = store.requireUid(req);
            List<Course> all = courses(store, uid, req.param("type"), null);
            int from = 0;
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).classId.equals(req.param("lastClassId"))) from = i + 1;
            }
            return page(all, from, number(req));
        });
        // The caller's published courses whose name contains the word.
        server.on("getMicroClassByName", req -> {
            String uid = store.requireUid(req);
            String word = req.param("className");
            return page(courses(store, uid, "1", word == null ? "" : word), 0, number(req));
        });
        server.on("deleteMicroClass", req -> {
            Course c = own(store, store.requireUid(req), req.param("classId"));
            store.<Course>table(TABLE).remove(c.classId);
            return new LinkedHashMap<>();
        });
        // share "1" shares the course to the course centre, "0" withdraws it.
        server.on("shareMicroClass", req -> {
            Course c = own(store, store.requireUid(req), req.param("classId"));
            c.share = "1".equals(req.param("share")) ? "1" : "0";
            return new LinkedHashMap<>();
        });
    }

    private static int number(Request req) {
        String n = req.param("number");
        return n == null ? 20 : Integer.parseInt(n);
    }

    private static List<Course> courses(Store store, String uid, String status, String word) {
        List<Course> out = new ArrayList<>();
        for (Course c : store.<Course>table(TABLE).values()) {
            if (uid.equals(c.uid) && (status == null || status.equals(c.status))
                    && (word == null || (c.className != null && c.className.contains(word)))) {
                out.add(c);
            }
        }
        out.sort(ORDER);
        return out;
    }

    private static Course own(Store store, String uid, String classId) throws ApiError {
        Course c = classId == null ? null : store.<Course>table(TABLE).get(classId);
        if (c == null || !uid.equals(c.uid)) throw new ApiError(NO_SUCH_COURSE);
        return c;
    }

    private static Map<String, Object> page(List<Course> all, int from, int number) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("totalCount", String.valueOf(all.size()));
        out.put("list", new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + number, all.size()))));
        return out;
    }
}
