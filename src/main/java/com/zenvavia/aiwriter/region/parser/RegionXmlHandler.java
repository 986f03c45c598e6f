/*
 * Builds the province, city and district tree while SAX streams the region XML, then hands it out
 * through getProvinces. startElement creates a fresh model for each province, city or district
 * tag, and endElement attaches it to its current parent when the tag closes. The three item fields
 * therefore hold the innermost open element of each kind, and the file must nest districts in
 * cities and cities in provinces.
 */
package com.zenvavia.aiwriter.region.parser;

import com.zenvavia.aiwriter.region.model.CityModel;
import com.zenvavia.aiwriter.region.model.DistrictModel;
import com.zenvavia.aiwriter.region.model.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * xml文件解析
 */
public class RegionXmlHandler extends DefaultHandler {

    private List<ProvinceModel> provinces = new ArrayList<ProvinceModel>();

    public List<ProvinceModel> getProvinces() {
        return provinces;
    }

    ProvinceModel p_item = new ProvinceModel();
    CityModel c_item = new CityModel();
    DistrictModel a_item = new DistrictModel();

    /**
     * Text between tags is ignored; all data comes from attributes.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equals("district")) {
            c_item.getDistricts().add(a_item);
        } else if (qName.equals("city")) {
            p_item.getCities().add(c_item);
        } else if (qName.equals("province")) {
            provinces.add(p_item);
        }
    }

    @Override
    public void startDocument() throws SAXException {


    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        // Attributes are read by position, not by name: the first is the name, and for districts
        // the second is the code.
        if (qName.equals("province")) {
            p_item = new ProvinceModel();
            //province 省
            p_item.setName(attributes.getValue(0));
            p_item.setCities(new ArrayList<CityModel>());

        } else if (qName.equals("city")) {
            c_item = new CityModel();
            //city：市
            c_item.setName(attributes.getValue(0));
            c_item.setDistricts(new ArrayList<DistrictModel>());

        } else if (qName.equals("district")) {
            //District：地区
            a_item = new DistrictModel();
            a_item.setName(attributes.getValue(0));
            a_item.setCode(attributes.getValue(1));
        }
    }

}
