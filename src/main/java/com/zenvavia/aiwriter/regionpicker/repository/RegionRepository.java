/*
 * Serves province, city and county lists to the picker from a static cache parsed out of a region
 * JSON reply. fetchRegions asks the API service for the data and keeps the reply text in
 * regionJson. loadRegions runs first in every lookup and parses that text into Province, City and
 * County objects while the cache is empty. Each lookup then walks the cache by code and copies the
 * matching entries into new Region lists, returning an empty list when nothing matches. The cache
 * and the reply text are static, so every caller shares them.
 */
package com.zenvavia.aiwriter.regionpicker.repository;

import android.content.Context;
import android.util.Log;

import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.BaseEntity;
import com.zenvavia.aiwriter.regionpicker.data.City;
import com.zenvavia.aiwriter.regionpicker.data.County;
import com.zenvavia.aiwriter.regionpicker.data.Province;
import com.zenvavia.aiwriter.regionpicker.model.Region;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionRepository {
    /**
     * Parsed cache; once it holds any province, this class never rebuilds or clears it.
     */
    private static List<Province> provinces = new ArrayList<>();
    /**
     * Raw reply text; it keeps its initial value until handleResult stores a reply.
     */
    private static String regionJson = "";

    /**
     * Copies each cached province's name and code into a new Region, in cache order; if the cache
     * is still empty after loadRegions, the result is empty.
     */
    public static List<Region> getProvinces(Context context) {
       loadRegions(context);
       List<Region> provinceList =  new ArrayList<>();
       for (int i = 0; i < provinces.size(); i++) {
           Region region = new Region();
           region.setName(provinces.get(i).getName());
           region.setCode(provinces.get(i).getCode());
           provinceList.add(region);
       }
       return provinceList;
    }

    /**
     * provinceCode must be non-null because equals is called on it. Only the first province with
     * that code is used, and an unknown code or a province without a city list gives an empty
     * list.
     */
    public static List<Region> getCities(Context context, String provinceCode) {
        loadRegions(context);
        List<Region> cities =  new ArrayList<>();
        for (int i = 0; i < provinces.size(); i++) {
            if (provinceCode.equals(provinces.get(i).getCode())) {
                List<City> citiesObj = provinces.get(i).getCities();
                if (citiesObj == null) {
                    return cities;
                }
                for (City city : citiesObj) {
                    Region oneCity = new Region();
                    oneCity.setName(city.getName());
                    oneCity.setCode(city.getCode());
                    cities.add(oneCity);
                }
                return cities;
            }
        }
       return cities;
    }



    /**
     * Matches the province first and then the city within it, so a city code is looked up only
     * inside that province; any miss or missing list gives an empty list.
     */
    public static List<Region> getCounties(Context context, String provinceCode, String cityCode) {
        loadRegions(context);
        List<Region> counties =  new ArrayList<>();
        for (int i = 0; i < provinces.size(); i++) {
            if (provinceCode.equals(provinces.get(i).getCode())) {
                List<City> citiesObj = provinces.get(i).getCities();
                if (citiesObj == null) {
                    return counties;
                }
                for (City city : citiesObj) {
                    if (cityCode.equals(city.getCode())) {
                        if (city.getCounties() == null) {
                            return counties;
                        }
                        for (County county : city.getCounties()) {
                            Region oneCounty = new Region();
                            oneCounty.setName(county.getName());
                            oneCounty.setCode(county.getCode());
                            counties.add(oneCounty);
                        }
                        return counties;
                    }
                }
            }
        }
        return counties;
    }


    /**
     * regionJson is filled only when handleResult runs; an error code shows a toast and leaves
     * regionJson unchanged.
     */
    public static void fetchRegions(final Context context) {
          Observable<BaseEntity<Object>> observable = RetrofitFactory.getApiService().getRegions();
          BaseObserver<Object> observer = new BaseObserver<Object >(context) {
              @Override
              protected void handleErrorCode(int errorCode) {
                  super.handleErrorCode(errorCode);
                  ToastHelper.showMidToast(context, context.getString(R.string.get_region_fail));
              }

              @Override
              protected void handleResult(Object object) {
                  Log.d("---", "onHandleSuccess Object = " + object.toString());
                  // The reply body's toString is the text that loadRegions later parses as a JSON
                  // array of provinces.
                  regionJson =  object.toString();
              }


          };

          observable.compose(RxSchedulers.<BaseEntity<Object>>applySchedulers()).subscribe(observer);
      }

    private static void loadRegions(Context context) {
        // A call that finds the cache empty sends a request only while no reply is held, and
        // parses the held reply. Once any province is cached, no further fetch or parse happens.
        if (provinces.size() == 0) {
            if (regionJson.isEmpty()) {
                fetchRegions(context);
            }
            try {
                // Text that is not a JSON array throws a JSONException, which is caught below and
                // leaves the cache empty, so the next lookup tries again. getString also throws
                // when a code or name key is missing.
                JSONArray jsonArray = new JSONArray(regionJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Province province = new Province();
                    JSONObject json = jsonArray.getJSONObject(i);
                    province.setCode(json.getString("code"));
                    province.setName(json.getString("name"));
                    // The city key is optional; without it the province's city list stays null.
                    if (json.has("city")) {
                        JSONArray cityJsonArray = json.getJSONArray("city");
                        List<City> cities = new ArrayList<>();
                        for (int j = 0; j < cityJsonArray.length(); j++) {
                            City city = new City();
                            JSONObject cityJson = cityJsonArray.getJSONObject(j);
                            city.setCode(cityJson.getString("code"));
                            city.setName(cityJson.getString("name"));
                            // The county key is optional; without it the city's county list stays
                            // null.
                            if (cityJson.has("county")) {
                                List<County> counties = new ArrayList<>();
                                try {
                                    JSONArray countyJsonArray = cityJson.getJSONArray("county");
                                    for (int k = 0; k < countyJsonArray.length(); k++) {
                                        JSONObject countyJson = countyJsonArray.getJSONObject(k);
                                        County county = new County();
                                        county.setCode(countyJson.getString("code"));
                                        county.setName(countyJson.getString("name"));
                                        counties.add(county);
                                    }
                                } catch (Exception e) {
                                    // "county" may be a single object instead of an array
                                    JSONObject countyJson = cityJson.getJSONObject("county");
                                    County county = new County();
                                    county.setCode(countyJson.getString("code"));
                                    county.setName(countyJson.getString("name"));
                                    counties.add(county);
                                    e.printStackTrace();
                                }
                                // This line runs after either branch, so a city with a county key
                                // gets a list holding each parsed county or the single fallback
                                // county.
                                city.setCounties(counties);
                            }
                            cities.add(city);
                        }
                        province.setCities(cities);
                    }
                    provinces.add(province);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
