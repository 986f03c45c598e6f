/*
 * Shows three linked wheels for province, city and district over the data loaded by
 * ChooseRegionActivity, and toasts the current choice when confirm is pressed. Turning the
 * province wheel rebuilds the city wheel at row 0, which in turn rebuilds the district wheel at
 * row 0. Turning the city wheel rebuilds only the districts, and turning the district wheel only
 * updates the stored district name and code. The inherited selected fields hold the state these
 * steps share and the toast reads.
 */
package com.zenvavia.aiwriter.region.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zenvavia.aiwriter.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 选择地区
 */
public class RegionMainActivity extends ChooseRegionActivity implements View.OnClickListener, OnWheelChangedListener {
    // 视图
    private WheelView provinceWheel, cityWheel, districtWheel;
    // 确定
    private Button confirmBtn;

    /**
     * Views must be bound before listeners are attached, and the wheels are filled last, once both
     * are in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_main);
        //初始化视图
        bindViews();
        //设置监听器
        setListeners();
        //设置滚轮
        setupWheels();

    }

    /**
     * 初始化视图
     */
    private void bindViews() {
        provinceWheel = (WheelView) findViewById(R.id.id_province);
        cityWheel = (WheelView) findViewById(R.id.id_city);
        districtWheel = (WheelView) findViewById(R.id.id_district);

        confirmBtn = (Button) findViewById(R.id.btn_confirm);
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        //滚动本listener
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);

        confirmBtn.setOnClickListener(this);
    }

    /**
     * 设置滚轮
     */
    private void setupWheels() {
        // Fills provinceNames and the maps, which the adapter below and every update read.
        loadRegionData();
        ArrayWheelAdapter<String> provinceAdapter =
                new ArrayWheelAdapter<>(this, provinceNames);
        provinceWheel.setViewAdapter(provinceAdapter);
        //设置可见条目数量
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);

        // updateCities already ends by calling updateDistricts, so the next line repeats that step
        // on the same wheel positions.
        updateCities();
        updateDistricts();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Each change is routed by the wheel that sent it; for the district wheel, newValue
        // indexes the district array of selectedCityName, the same array its adapter was built
        // from.
        if (wheel == provinceWheel) {
            // 省份滚轮滚动，更新城市
            updateCities();

        } else if (wheel == cityWheel) {
            // 城市滚轮滚动，更新地区
            updateDistricts();
        } else if (wheel == districtWheel) {
            // 地区滚轮滚动，记录选中的地区
            selectedDistrictName = districtsByCity.get(selectedCityName)[newValue];
            selectedDistrictCode = districtCodes.get(selectedDistrictName);

        }
    }

    /**
     * 更新地区
     */
    private void updateDistricts() {
        // Row index of the city wheel, which updateCities has just reset to 0 or which the user
        // has just turned.
        int cityIndex = cityWheel.getCurrentItem();
        String[] cities = citiesByProvince.get(selectedProvinceName);
        // A province without cities shows a blank city row, which holds no city.
        selectedCityName = cities == null || cities.length == 0 ? "" : cities[cityIndex];

        String[] areas = districtsByCity.get(selectedCityName);
        if (areas == null || areas.length == 0) {
            areas = new String[]{""};
        }
        ArrayWheelAdapter<String> areaAdapter = new ArrayWheelAdapter<String>(this, areas);
        districtWheel.setViewAdapter(areaAdapter);
        // Each rebuild resets the district wheel to its first row, and the choice to its district
        // (a wheel already at 0 reports no change).
        districtWheel.setCurrentItem(0);
        selectedDistrictName = areas[0];
        selectedDistrictCode = districtCodes.get(selectedDistrictName);

    }

    /**
     * 更新城市
     */
    private void updateCities() {
        // The province wheel's adapter was built from provinceNames, so its row index maps
        // straight into that array.
        int pCurrent = provinceWheel.getCurrentItem();
        selectedProvinceName = provinceNames[pCurrent];
        String[] cities = citiesByProvince.get(selectedProvinceName);

        if (cities == null || cities.length == 0) {
            cities = new String[]{""};
        }
        ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<>(this, cities);
        cityWheel.setViewAdapter(cityAdapter);
        // The explicit updateDistricts below keeps the districts in step even when the wheel was
        // already at row 0 and fires no change.
        cityWheel.setCurrentItem(0);
        updateDistricts();

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_confirm) {
            showSelection();
        }
    }

    /**
     * 弹出选择的结果
     */
    private void showSelection() {
        // Shows the province name, the city name held in selectedCityName, the district name and
        // the district code.
        String result = "当前选中:"+selectedProvinceName+","+selectedCityName+","+selectedDistrictName+","+selectedDistrictCode;
        Toast.makeText(this,result, Toast.LENGTH_SHORT).show();
    }


}
