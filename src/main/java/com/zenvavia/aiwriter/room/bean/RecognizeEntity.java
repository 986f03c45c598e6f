/*
 * Serializable holder for one recognition record with plain accessors and no validation.
 */
package com.zenvavia.aiwriter.room.bean;

import java.io.Serializable;

/**
 * A note's handwriting recognition result, one row of table RecognizeEntity (noteId is the primary key).
 */
public class RecognizeEntity implements Serializable {
    private String noteId;
    private String language;
    private String recognizeResult;
    /**
     * Boxed Long, so it is null until set and getModifyTime can return null; unboxing that into a
     * long throws.
     */
    private Long modifyTime;
    /**
     * Primitive, so a new object reads as not needing upload until setNeedUpload(true) runs.
     */
    private boolean isNeedUpload;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getRecognizeResult() {
        return recognizeResult;
    }

    public void setRecognizeResult(String recognizeResult) {
        this.recognizeResult = recognizeResult;
    }

    public Long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public boolean isNeedUpload() {
        return isNeedUpload;
    }

    /**
     * The setter drops the is prefix that the getter keeps: isNeedUpload reads, setNeedUpload
     * writes.
     */
    public void setNeedUpload(boolean isNeedUpload) {
        this.isNeedUpload = isNeedUpload;
    }
}
