/*
 * Holds one district's name and code. RegionXmlHandler uses the empty constructor and sets both
 * fields, while ChooseRegionActivity copies each district through the two-argument constructor.
 */
package com.zenvavia.aiwriter.region.model;

/**
 * 实体类
 * 地区
 */
public class DistrictModel {
    private String code;
    private String name;
    
    public DistrictModel() {

    }


    public DistrictModel(String code, String name) {
        this.code = code;
        this.name = name;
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

    @Override
    public String toString() {
        return "DistrictModel{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
