/*
 * Plain code-and-name value that the picker shows and returns to its listener; RegionRepository
 * copies province, city and county data into it.
 */
package com.zenvavia.aiwriter.regionpicker.model;

public class Region {
    public String code;
    public String name;


    public Region() {
    }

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
}
