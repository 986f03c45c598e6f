// Part of the replacement server (see StubServer): saving a recorded course ("weike") as published or as a
// draft into the course table of CourseRoutes (uploadWeike, also the target of the OSS upload callback),
// and a school's grades and subjects (getSchoolInfo).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WeikeRoutes implements StubServer.Routes {
    /** Error code for a save without a name or with an unknown status. */
    static final int BAD_COURSE = 2101;
    /** Error code for a school that does not exist. */
    static final int NO_SCHOOL = 2102;
    /** Where the app puts course videos and covers in the bucket. */
    static final String VIDEO_DIR = "weike/videos/";
    static final String IMAGE_DIR = "weike/images/";

    static final String[] GRADES = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级"};
    static final String[] SUBJECTS = {"语文", "数学", "英语", "物理", "化学", "生物", "历史", "地理", "政治"};

    @Override
    public void register(StubServer server) {
        Store store = server.store;
        // Creates a course (empty classId) or replaces one of the caller's. Called by the app with its
        // token, or by the object store after the video upload, when the video must be stored under the
        // uploader's uId.
        server.on("uploadWeike", req -> {
            String uid = store.uidOf(req);
            String object = req.param("object");
            if (uid == null) {
                ObjectStore.StoredObject video = object == null ? null : ObjectStore.get(store, object);
                if (video == null || !video.owner.equals(req.param("uId"))) throw new ApiError(Store.NOT_SIGNED_IN);
                uid = video.owner;
            }
            String status = req.param("status");
            String name = req.param("className");
            if (name == null || name.trim().isEmpty() || !("1".equals(status) || "2".equals(status))) {
                throw new ApiError(BAD_COURSE);
            }
            String classId = req.param("classId");
            Map<String, CourseRoutes.Course> courses = store.table(CourseRoutes.TABLE);
            CourseRoutes.Course c = classId == null ? null : courses.get(classId);
            if (c == null || !uid.equals(c.uid)) {
                c = new CourseRoutes.Course();
                c.classId = String.valueOf(store.nextId());
            }
            c.uid = uid;
            c.className = name.trim();
            c.status = status;
            c.gradeId = nz(req.param("gradeId"));
            c.gradeName = pick(GRADES, c.gradeId);
            c.subjectId = nz(req.param("subjectId"));
            c.subjectName = pick(SUBJECTS, c.subjectId);
            c.videoTime = String.valueOf(number(req.param("videoTime"), 0));
            c.share = "1".equals(req.param("share")) ? "1" : "0";
            c.modifyTime = String.valueOf(number(req.param("time"), System.currentTimeMillis()));
            String base = server.ossEndpoint() + "/";
            c.videoUrl = base + (object != null ? object : VIDEO_DIR + nz(req.param("fileName")));
            String image = req.param("imagename");
            if (image != null && ObjectStore.get(store, IMAGE_DIR + image) != null) {
                c.videoImg = base + IMAGE_DIR + image;
            }
            courses.put(c.classId, c);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("classId", Integer.parseInt(c.classId));
            out.put("videourl", c.videoUrl);
            out.put("modify_time", c.modifyTime);
            return out;
        });
        // The grades and subjects a school teaches; every school (id > 0) has the same nine of each.
        server.on("getSchoolInfo", req -> {
            if (number(req.param("schoolId"), 0) <= 0) throw new ApiError(NO_SCHOOL);
            List<Map<String, String>> grades = new ArrayList<>();
            for (int i = 0; i < GRADES.length; i++) grades.add(Map.of("id", String.valueOf(i + 1), "gradename", GRADES[i]));
            List<Map<String, String>> subjects = new ArrayList<>();
            for (int i = 0; i < SUBJECTS.length; i++) subjects.add(Map.of("id", String.valueOf(i + 1), "subjectname", SUBJECTS[i]));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("gradeList", grades);
            out.put("subjectList", subjects);
            return out;
        });
    }

    /** The name of a 1-based id in the list, "" when there is none. */
    static String pick(String[] names, String id) {
        int i = (int) number(id, 0);
        return i >= 1 && i <= names.length ? names[i - 1] : "";
    }

    private static long number(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
