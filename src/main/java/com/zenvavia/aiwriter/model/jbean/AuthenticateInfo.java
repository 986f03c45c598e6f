/*
 * Read-only login result holding the account id, names, school, avatar, access and refresh tokens,
 * and an expiry value. toString prints all of them.
 */
package com.zenvavia.aiwriter.model.jbean;

/**
 * Reply of the login and register calls: the account and its tokens.
 */
public class AuthenticateInfo {

    /**
     * Unlike the other ids in these models this one is an int, and it is read through getUId.
     */
    private int uId;
    private String name;
    private String nickName;
    private String schoolId;
    private String headimg;
    /**
     * Paired with refreshToken; both are plain strings that this class does not check.
     */
    private String accessToken;
    private String refreshToken;
    /**
     * A long rather than numeric text, so it can be compared directly in the unit the server
     * sends.
     */
    private long expireTime;

    public int getUId() {
        return uId;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpireTime() {
        return expireTime;
    }

    @Override
    public String toString() {
        return "AuthenticateInfo{" +
                "uId=" + uId +
                ", name='" + name + '\'' +
                ", nickName='" + nickName + '\'' +
                ", schoolId='" + schoolId + '\'' +
                ", headimg='" + headimg + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", expireTime=" + expireTime +
                '}';
    }
}
