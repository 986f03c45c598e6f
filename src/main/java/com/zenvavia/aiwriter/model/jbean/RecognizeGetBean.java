/*
 * Plain data holder for three strings, recgTime, language and recgData, each stored exactly as set
 * with no validation or conversion.
 */
package com.zenvavia.aiwriter.model.jbean;

public class RecognizeGetBean {

    private String recgTime;
    private String language;
    private String recgData;

    public String getRecgTime() {
        return recgTime;
    }

    public void setRecgTime(String recgTime) {
        this.recgTime = recgTime;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getRecgData() {
        return recgData;
    }

    public void setRecgData(String recgData) {
        this.recgData = recgData;
    }

    /**
     * Every field is wrapped in single quotes, so an unset field appears as null inside quotes.
     */
    @Override
    public String toString() {
        return "RecognizeGetBean{" +
                "recgTime='" + recgTime + '\'' +
                ", language='" + language + '\'' +
                ", recgData='" + recgData + '\'' +
                '}';
    }
}
