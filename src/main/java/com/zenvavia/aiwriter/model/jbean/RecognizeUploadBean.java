/*
 * Plain holder for a single recgTime string with a getter, a setter and a quoted toString.
 */
package com.zenvavia.aiwriter.model.jbean;

public class RecognizeUploadBean {

    private String recgTime;

    public String getRecgTime() {
        return recgTime;
    }

    public void setRecgTime(String recgTime) {
        this.recgTime = recgTime;
    }

    @Override
    public String toString() {
        return "RecognizeUploadBean{" +
                "recgTime='" + recgTime + '\'' +
                '}';
    }
}
