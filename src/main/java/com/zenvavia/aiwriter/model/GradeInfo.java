/*
 * Read-only id and name pair for one grade, with both fields printed by toString.
 */
package com.zenvavia.aiwriter.model;

/**
 * One grade of a school, as getSchoolInfo lists it; the id is numeric text.
 */
public class GradeInfo {
    /**
     * Numeric text such as "3", so parse it before comparing numerically.
     */
    private String id;
    private String gradename;

    public String getId() {
        return id;
    }

    public String getGradename() {
        return gradename;
    }

    @Override
    public String toString() {
        return "GradeInfo{id='" + id + "', gradename='" + gradename + "'}";
    }
}
