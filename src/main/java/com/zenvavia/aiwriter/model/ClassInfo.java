/*
 * Read-only course record with private string fields and getters only; toString shows just the id
 * and the name.
 */
package com.zenvavia.aiwriter.model;

/**
 * One course as the server lists it. modifyTime is epoch milliseconds and videoTime is the video
 * length in milliseconds, both as numeric text; share is "0" (not shared) or "1".
 */
public class ClassInfo {
    private String classId;
    private String className;
    /**
     * Numeric text, so it must be parsed before any time arithmetic, and a null value cannot be
     * parsed.
     */
    private String modifyTime;
    private String subjectId;
    private String gradeId;
    /**
     * Once parsed, "90000" means a 90-second video.
     */
    private String videoTime;
    private String videoUrl;
    private String videoImg;
    private String gradeName;
    private String subjectName;
    /**
     * Compared as text, "1".equals(getShare()) is false both for null and for "0".
     */
    private String share;

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getShare() {
        return share;
    }

    @Override
    public String toString() {
        // Prints only classId and className, leaving out the times and URLs.
        return "ClassInfo{classId='" + classId + "', className='" + className + "'}";
    }
}
