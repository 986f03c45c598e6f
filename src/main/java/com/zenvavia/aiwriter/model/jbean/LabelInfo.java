/*
 * Mutable label record with an id and a name, getters and setters, and both fields printed by
 * toString.
 */
package com.zenvavia.aiwriter.model.jbean;

/**
 * One label as the server lists it.
 */
public class LabelInfo {

    /**
     * Setters let callers change a label in place, unlike the read-only course models.
     */
    private String labelId;
    private String labelName;

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    @Override
    public String toString() {
        return "LabelInfo{" +
                "labelId='" + labelId + '\'' +
                ", labelName='" + labelName + '\'' +
                '}';
    }
}
