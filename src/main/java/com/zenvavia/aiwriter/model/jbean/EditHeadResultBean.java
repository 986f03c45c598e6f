/*
 * Read-only holder of one field, the portrait URL, which toString also prints.
 */
package com.zenvavia.aiwriter.model.jbean;

/**
 * Reply of the avatar upload: where the new portrait is stored.
 */
public class EditHeadResultBean {

    private String portraitUrl;

    public String getPortraitUrl() {
        return portraitUrl;
    }

    @Override
    public String toString() {
        return "EditHeadResultBean{" +
                "portraitUrl='" + portraitUrl + '\'' +
                '}';
    }
}
