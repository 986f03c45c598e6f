/*
 * Holds one city's name and its district list, both filled by RegionXmlHandler; code has no
 * accessor here, so it stays null and shows only in toString.
 */
package com.zenvavia.aiwriter.region.model;

import java.util.List;

/**
 * 实体类
 * 城市
 */
public class CityModel {
    private String code;
    private String name;
    private List<DistrictModel> districts;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DistrictModel> getDistricts() {
        return districts;
    }

    public void setDistricts(List<DistrictModel> districts) {
        this.districts = districts;
    }

    @Override
    public String toString() {
        return "CityModel{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", districtList=" + districts +
                '}';
    }
}
