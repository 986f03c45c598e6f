/*
 * Puts the data the course screen tests need on both sides. signIn saves a Room user row whose
 * token the stub server issued, and course adds a course row to the server's course table for a
 * given uid. Call signIn first and pass its uid to course. stored reads a course back by classId
 * through the same table, so a test can check what a screen changed on the server. User ids and
 * class ids both come from the server store's nextId.
 */
package com.zenvavia.aiwriter.activity;

import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;

import org.robolectric.RuntimeEnvironment;

import stubserver.CourseRoutes;
import stubserver.TestServer;

/**
 * Test input of the course screens: a signed-in user on the device and courses the server holds
 * for that user.
 */
public final class CourseFixture {

    /** Stores a user row with a token the server knows; returns the uid. */
    public static String signIn(String nickName) {
        String uid = String.valueOf(TestServer.server().store.nextId());
        UserEntity user = new UserEntity();
        user.setUid(uid);
        user.setNickName(nickName);
        user.setSchoolId("3");
        user.setAccessToken(TestServer.server().store.issueToken(uid));
        RoomAiWriterDatabase.getInstance(RuntimeEnvironment.getApplication()).userDao().insert(user);
        return uid;
    }

    /** A course of the user on the server; status "1" published, "2" draft. */
    static CourseRoutes.Course course(String uid, String name, String status, long modifyTime) {
        CourseRoutes.Course c = new CourseRoutes.Course();
        c.classId = String.valueOf(TestServer.server().store.nextId());
        c.className = name;
        // Times are stored as strings, so a modifyTime of 1500 becomes "1500". videoTime is the
        // same fixed string for every course.
        c.modifyTime = String.valueOf(modifyTime);
        c.videoTime = "125000";
        // Media URLs sit under the stub server's OSS endpoint, with the class id as the file name:
        // class 42 gets …/aiwrite/weike/videos/42.mp4 and …/images/42.png.
        c.videoUrl = TestServer.server().ossEndpoint() + "/aiwrite/weike/videos/" + c.classId + ".mp4";
        c.videoImg = TestServer.server().ossEndpoint() + "/aiwrite/weike/images/" + c.classId + ".png";
        c.gradeName = "三年级";
        c.subjectName = "数学";
        c.status = status;
        c.uid = uid;
        // The row is keyed by classId in CourseRoutes.TABLE, the same table and key that stored
        // reads.
        TestServer.server().store.<CourseRoutes.Course>table(CourseRoutes.TABLE).put(c.classId, c);
        return c;
    }

    static CourseRoutes.Course stored(String classId) {
        return TestServer.server().store.<CourseRoutes.Course>table(CourseRoutes.TABLE).get(classId);
    }
}
