/*
 * Plain data holder pairing a subject id with a subject name, both strings, exposed through setter
 * and getter pairs with no validation.
 */
package com.zenvavia.aiwriter.model.jbean;

public class SubjectInfo {
    private String subject_id;
    private String subject_name;

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getSubject_name() {
        return subject_name;
    }
}
