/*
 * Mutable holder for one city's code, name and county list, filled while RegionRepository parses
 * region JSON and read back when it builds county lists.
 */
package com.zenvavia.aiwriter.regionpicker.data;

import java.util.List;

public class City {
    private String name;
    private String code;
    /**
     * Left null when the city's JSON has no county key.
     */
    private List<County> counties;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<County> getCounties() {
        return counties;
    }

    public void setCounties(List<County> counties) {
        this.counties = counties;
    }
}
