/*
 * Mutable holder of one label id, with a getter, a setter and a toString.
 */
package com.zenvavia.aiwriter.model.jbean;

/**
 * The server's answer to a label edit: the id of the label added, renamed or deleted.
 */
public class NoteLabelEditBean {

    /**
     * This is the same text form as LabelInfo.labelId, so the two can be compared with equals.
     */
    private String labelId;

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    @Override
    public String toString() {
        return "NoteLabelEditBean{" +
                "labelId='" + labelId + '\'' +
                '}';
    }
}
