/*
 * Mutable holder for one province's code, name and city list; RegionRepository keeps these in its
 * static cache and walks them in each lookup.
 */
package com.zenvavia.aiwriter.regionpicker.data;

import java.util.List;

public class Province {
    private String name;
    private String code;
    /**
     * Null when the province's JSON has no city key, which the lookups treat as having no cities.
     */
    private List<City> cities;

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

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }
}
