/*
 * Serializable holder for the signed-in user's profile and session tokens, with plain getters and
 * setters. Nothing is validated or defaulted, and every field is a String that stays null until
 * its setter runs.
 */
package com.zenvavia.aiwriter.room.bean;

import java.io.Serializable;

/**
 * The signed-in user, one row of table UserEntity (uid is the primary key).
 */
public class UserEntity implements Serializable {
    private String uid;
    private String name;
    private String schoolId;
    /**
     * Kept apart from name; neither is derived from the other here.
     */
    private String nickName;
    private String portraitUrl;
    private String schoolName;
    /**
     * gradeType and gradeName are stored independently; setting one does not update the other.
     */
    private String gradeType;
    private String gradeName;
    /**
     * subject_id and subject_name keep their underscores, so their accessors are getSubject_id,
     * setSubject_id and the like rather than camel case.
     */
    private String subject_id;
    private String subject_name;
    /**
     * The tokens sit in ordinary fields of a Serializable object, so serializing a UserEntity
     * writes them along with the profile.
     */
    private String accessToken;
    /**
     * A String, not a number, so any comparison with the clock needs the caller to parse it first.
     */
    private String expireTime;
    private String refreshToken;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getGradeType() {
        return gradeType;
    }

    public void setGradeType(String gradeType) {
        this.gradeType = gradeType;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
