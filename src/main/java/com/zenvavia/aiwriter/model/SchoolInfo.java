/*
 * Pairs a list of GradeInfo with a list of SubjectInfo as a plain data holder, and stores and
 * returns both lists by reference.
 */
package com.zenvavia.aiwriter.model;

import java.util.List;

public class SchoolInfo {
    private List<GradeInfo> gradeList;
    private List<SubjectInfo> subjectList;

    public List<GradeInfo> getGradeList() {
        return gradeList;
    }

    public void setGradeList(List<GradeInfo> gradeList) {
        this.gradeList = gradeList;
    }

    public List<SubjectInfo> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<SubjectInfo> subjectList) {
        this.subjectList = subjectList;
    }

    /**
     * Wraps each list's own string form in single quotes, listing subjects before grades.
     */
    @Override
    public String toString() {
        return "SchoolInfo{" +
                "subjectList='" + subjectList + '\'' +
                ", gradeList='" + gradeList + '\'' +
                '}';
    }
}
