/*
 * Generic response envelope that Gson fills from the JSON keys errorCode, result and accessToken,
 * with result carrying the typed payload E.
 */
package com.zenvavia.aiwriter.model;

import com.google.gson.annotations.SerializedName;

public class BaseEntity<E> {

    @SerializedName("errorCode")
    private int errorCode;
    @SerializedName("result")
    private E result;
    @SerializedName("accessToken")
    private String accessToken;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public E getResult() {
        return result;
    }

    public void setResult(E result) {
        this.result = result;
    }

    /**
     * Success means errorCode equals 0, and every other value counts as failure. If the errorCode
     * key is missing, the int keeps its default 0, so the response reads as success.
     */
    public boolean isSuccess(){
        return  errorCode==0;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return "BaseEntity{" +
                "errorCode=" + errorCode +
                ", result=" + result +
                ", accessToken='" + accessToken + '\'' +
                '}';
    }
}
