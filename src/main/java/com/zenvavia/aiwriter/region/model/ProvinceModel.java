/*
 * Holds one province's name and its city list, filled by RegionXmlHandler. code is private and
 * never assigned in this class, so getCode returns null and selectedProvinceCode in
 * ChooseRegionActivity gets null too.
 */
package com.zenvavia.aiwriter.region.model;

import java.util.List;

/**
 * 实体类
 * 省份
 */
public class ProvinceModel {
    private String code;
    private String name;

    private List<CityModel> cities;


    public String getCode() {
        return code;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityModel> getCities() {
        return cities;
    }

    public void setCities(List<CityModel> cities) {
        this.cities = cities;
    }

    @Override
    public String toString() {
        return "ProvinceModel{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", cityList=" + cities +
                '}';
    }
}
