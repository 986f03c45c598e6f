/*
 * Code and name of one county, set during RegionRepository's JSON parse and copied into a Region
 * by getCounties.
 */
package com.zenvavia.aiwriter.regionpicker.data;

/**
 * 县
 */
public class County {
    private String code;
    private String name;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
