/*
 * Loads a province, city and district hierarchy from an XML asset and flattens it into name arrays
 * and lookup maps that subclasses read to drive their pickers. loadRegionData parses the whole
 * file with RegionXmlHandler and takes the first province, its first city and that city's first
 * district as the starting choice. It then fills provinceNames and the three maps in one pass.
 * Subclasses must call it before reading any of these fields, and the maps are keyed by names
 * alone.
 */
package com.zenvavia.aiwriter.region.activity;

import android.app.Activity;
import android.content.res.AssetManager;

import com.zenvavia.aiwriter.region.model.CityModel;
import com.zenvavia.aiwriter.region.model.DistrictModel;
import com.zenvavia.aiwriter.region.model.ProvinceModel;
import com.zenvavia.aiwriter.region.parser.RegionXmlHandler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * @desc : 选择区域
 */
public class ChooseRegionActivity extends Activity {

    // 所有省
    protected String[] provinceNames;
    /**
     * selectedCityName is the key into districtsByCity.
     */
    protected String selectedProvinceName, selectedProvinceCode;
    protected String selectedCityName;
    // 省-城市 map
    protected Map<String, String[]> citiesByProvince = new HashMap<>();
    // 市-地区 map
    protected Map<String, String[]> districtsByCity = new HashMap<>();
    // 地区-code map
    protected Map<String, String> districtCodes = new HashMap<>();

    // 当前地区名称
    protected String selectedDistrictName = "";
    // 当前地区code
    protected String selectedDistrictCode = "";

    /**
     * 解析省市区xml
     */
    protected void loadRegionData() {
        AssetManager assetManager = getAssets();
        try {
            // 获取xml文件、得到流
            InputStream is = assetManager.open("province_data.xml");
            // 创建 SAXParserFactory 对象
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 通过factory创建SAXParser
            SAXParser parser = factory.newSAXParser();
            // 创建处理器
            RegionXmlHandler handler = new RegionXmlHandler();
            // 将处理器设置到解析器上
            parser.parse(is, handler);
            // 最后关闭输入流  
            is.close();
            // The list is complete only here, after parse has returned.
            List<ProvinceModel> provinceList = handler.getProvinces();
            // 设置省初始值
            if (provinceList != null && !provinceList.isEmpty()) {
                selectedProvinceName = provinceList.get(0).getName();
                selectedProvinceCode = provinceList.get(0).getCode();

                // 设置市初始值
                List<CityModel> cityList = provinceList.get(0).getCities();
                if (cityList != null && !cityList.isEmpty()) {
                    selectedCityName = cityList.get(0).getName();
                    // 设置地区初始值
                    List<DistrictModel> districtList = cityList.get(0).getDistricts();

                    selectedDistrictName = districtList.get(0).getName();
                    selectedDistrictCode = districtList.get(0).getCode();

                }
            }

            // 创建数据形式
            provinceNames = new String[provinceList.size()];
            // For a province P with cities A and B, where A has districts X and Y, this yields
            // provinceNames containing P, citiesByProvince mapping P to {A, B}, districtsByCity
            // mapping A to {X, Y}, and districtCodes mapping X and Y to their codes.
            for (int indexP = 0; indexP < provinceList.size(); indexP++) {
                provinceNames[indexP] = provinceList.get(indexP).getName();
                List<CityModel> cityList = provinceList.get(indexP).getCities();
                String[] cityNames = new String[cityList.size()];
                for (int indexC = 0; indexC < cityList.size(); indexC++) {
                    cityNames[indexC] = cityList.get(indexC).getName();
                    List<DistrictModel> districtList = cityList.get(indexC).getDistricts();
                    String[] districtNames = new String[districtList.size()];
                    DistrictModel[] districtsArr = new DistrictModel[districtList.size()];
                    for (int indexD = 0; indexD < districtList.size(); indexD++) {
                        DistrictModel districtModel = new DistrictModel(districtList.get(indexD).getCode(), districtList.get(indexD).getName());
                        // Keyed by district name only, so a name repeated in another city keeps
                        // the code of the last one parsed.
                        districtCodes.put(districtList.get(indexD).getName(), districtList.get(indexD).getCode());
                        districtsArr[indexD] = districtModel;
                        districtNames[indexD] = districtModel.getName();
                    }

                    // Likewise, a city name shared by two provinces maps to the districts of the
                    // later one.
                    districtsByCity.put(cityNames[indexC], districtNames);
                }

                citiesByProvince.put(provinceList.get(indexP).getName(), cityNames);
            }
        } catch (Throwable e) {
            // Any failure, such as a missing asset or bad XML, is only printed; the fields keep
            // whatever was filled before it.
            e.printStackTrace();
        }
    }

}
