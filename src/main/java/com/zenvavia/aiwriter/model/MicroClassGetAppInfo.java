/*
 * Read-only page of course results: a total count and this page's ClassInfo list.
 */
package com.zenvavia.aiwriter.model;

import java.util.List;

/**
 * One page of courses: totalCount is the number the server holds for the query (numeric text),
 * list the courses of this page.
 */
public class MicroClassGetAppInfo {
    /**
     * Parse this before any paging maths; it can exceed list.size() when more pages remain.
     */
    private String totalCount;
    private List<ClassInfo> list;

    public String getTotalCount() {
        return totalCount;
    }

    public List<ClassInfo> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "MicroClassGetAppInfo{totalCount='" + totalCount + "', list=" + list + '}';
    }
}
