/*
 * Mutable wrapper around a list of LabelInfo, printed using each label's own toString.
 */
package com.zenvavia.aiwriter.model.jbean;

import java.util.List;

/**
 * The user's labels as the server lists them.
 */
public class NoteLabelGetBean {

    /**
     * The list is returned and stored as is, with no copy made.
     */
    private List<LabelInfo> list;

    public List<LabelInfo> getList() {
        return list;
    }

    public void setList(List<LabelInfo> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "NoteLabelGetBean{" +
                "list=" + list +
                '}';
    }
}
