/*
 * Read-only profile record holding names, a portrait URL, a school, three levels of region, a
 * grade and a subject. Each reference is stored as an id next to its display name. It has getters
 * only, and toString prints every field.
 */
package com.zenvavia.aiwriter.model.jbean;

/**
 * Profile of the signed-in user as the server holds it.
 */
public class UserInfo {

    /**
     * name and nickName are kept as separate fields, as in AuthenticateInfo.
     */
    private String name;
    private String nickName;
    private String portraitUrl;
    /**
     * Each reference is kept as an id plus a name, so showing it needs no extra lookup.
     */
    private String schoolId;
    private String schoolName;
    /**
     * Region runs from coarsest to finest, province, city, then county, each as an id beside its
     * name.
     */
    private String provId;
    private String provName;
    private String cityId;
    private String cityName;
    private String countyId;
    private String countyName;
    /**
     * Grade and subject follow the same id-plus-name pattern; a field that is never set stays
     * null.
     */
    private String gradeId;
    private String gradeName;
    private String subjectId;
    private String subjectName;

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getProvId() {
        return provId;
    }

    public String getProvName() {
        return provName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountyId() {
        return countyId;
    }

    public String getCountyName() {
        return countyName;
    }

    public String getGradeId() {
        return gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    /**
     * Prints all fifteen fields, so the output includes every id and name.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "name='" + name + '\'' +
                ", nickName='" + nickName + '\'' +
                ", portraitUrl='" + portraitUrl + '\'' +
                ", schoolId='" + schoolId + '\'' +
                ", schoolName='" + schoolName + '\'' +
                ", provId='" + provId + '\'' +
                ", provName='" + provName + '\'' +
                ", cityId='" + cityId + '\'' +
                ", cityName='" + cityName + '\'' +
                ", countyId='" + countyId + '\'' +
                ", countyName='" + countyName + '\'' +
                ", gradeId='" + gradeId + '\'' +
                ", gradeName='" + gradeName + '\'' +
                ", subjectId='" + subjectId + '\'' +
                ", subjectName='" + subjectName + '\'' +
                '}';
    }
}
