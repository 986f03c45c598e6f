/*
 * Read-only id and name pair for one subject, with both fields printed by toString.
 */
package com.zenvavia.aiwriter.model;

/**
 * One subject of a school, as getSchoolInfo lists it; the id is numeric text.
 */
public class SubjectInfo {
    /**
     * Numeric text, so parse it before any numeric comparison.
     */
    private String id;
    private String subjectname;

    public String getId() {
        return id;
    }

    public String getSubjectname() {
        return subjectname;
    }

    @Override
    public String toString() {
        return "SubjectInfo{id='" + id + "', subjectname='" + subjectname + "'}";
    }
}
