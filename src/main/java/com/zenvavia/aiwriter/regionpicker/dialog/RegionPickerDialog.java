/*
 * Builds a bottom-anchored picker with three wheels for province, city and county. Builder setters
 * fill one Params object that the wheel listeners and the dialog share. create() gives each
 * LoopView a placeholder label plus region names and chains the wheels, so choosing a province
 * loads its cities from RegionRepository and choosing a city loads its counties. Tapping finish
 * dismisses the dialog and reports the chosen regions through OnRegionPickListener.
 */
package com.zenvavia.aiwriter.regionpicker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.regionpicker.LoopView;
import com.zenvavia.aiwriter.regionpicker.OnItemSelectedListener;
import com.zenvavia.aiwriter.regionpicker.model.Region;
import com.zenvavia.aiwriter.regionpicker.repository.RegionRepository;

import java.util.ArrayList;
import java.util.List;

public class RegionPickerDialog extends Dialog {
    private Context context;
    private Params params;
    public RegionPickerDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
    private void setParams(Params params) {
        this.params = params;
    }


    /**
     * Both callbacks run after dismiss() and are called without a null check, so a listener must
     * be set. onConfirm gets zero to three regions in province, city, county order, leaving out
     * any wheel that is on its placeholder.
     */
    public interface OnRegionPickListener {
        void onTitleClick();
        void onConfirm(List<Region> selectedRegions);
    }

    /**
     * Each region list sits one position behind its wheel, because wheel index 0 is the
     * placeholder; the three view fields are filled only at the end of create().
     */
    private static final class Params {
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private OnRegionPickListener listener;
        private String title;
        private LoopView provinceView;
        private LoopView cityView;
        private LoopView countyView;
        private int provinceIndex;
        private int cityIndex;
        private int countyIndex;
        private final List<Region> provinces = new ArrayList<>();
        private final List<Region> cities = new ArrayList<>();
        private final List<Region> counties = new ArrayList<>();
    }

    public static class Builder {
        private final int visibleCount = 1;
        private final Context context;
        private final Params params;

        public Builder(Context context) {
            this.context = context;
            this.params = new Params();
        }

        /**
         * Position 0 adds nothing and position n adds list entry n-1, so a province wheel at 3
         * adds provinces.get(2). It reads the views from params, so create() must already have
         * stored them.
         */
        private List<Region> getSelectedItems() {
            List<Region> selectedItems = new ArrayList<>();
            int provincePos = params.provinceView.getCurrentItem();
            if (provincePos > 0 && params.provinces.size() > 0) {
                selectedItems.add(params.provinces.get(provincePos-1));
            }
            int cityPos = params.cityView.getCurrentItem();
            if (cityPos > 0 && params.cities.size() > 0) {
                selectedItems.add(params.cities.get(cityPos-1));
            }
            int countyPos = params.countyView.getCurrentItem();
            if (countyPos > 0 && params.counties.size() > 0) {
                selectedItems.add(params.counties.get(countyPos-1));
            }
            return selectedItems;
        }

        /**
         * 设置省份列表
         */
        public Builder setProvinces(List<Region> provinces) {
            params.provinces.clear();
            params.provinces.addAll(provinces);
            return this;
        }
        /**
         * 设置城市列表
         */
        public Builder setCities(List<Region> cities) {
            params.cities.clear();
            params.cities.addAll(cities);
            return this;
        }
        /**
         * 对话框标题
         */
        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        /**
         * 选择省的中选项
         */
        public Builder setProvinceIndex(int index) {
            params.provinceIndex = index;
            return this;
        }


        /**
         * 选中监听
         */
        public Builder setListener(OnRegionPickListener listener) {
            params.listener = listener;
            return this;
        }


        /**
         * The localized placeholder goes first, so regions A and B give three labels and wheel
         * index 2 shows B; an empty list still gives one label.
         */
        private List<String> toLabels(List<Region> regions) {
            List<String> list = new ArrayList<>(regions.size() + 1);
            list.add(context.getString(R.string.time_picker_choose));
            for (Region region : regions) {
                list.add(region.getName());
            }
            return list;
        }

        /**
         * Call this after the setters: the wheel labels are built from params here, and the
         * province start index is applied only if the province list is non-empty.
         */
        public RegionPickerDialog create() {
            final RegionPickerDialog dialog = new RegionPickerDialog(context, R.style.CustomDialog);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_picker_region, null);
            // Without a non-empty title, no click handler is attached to the title view.
            if (!TextUtils.isEmpty(params.title)) {
                TextView tvTitle = (TextView) view.findViewById(R.id.tx_title);
                tvTitle.setText(params.title);
                tvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        params.listener.onTitleClick();
                    }
                });
            }
            LoopView provinceView = (LoopView) view.findViewById(R.id.loop_view1);
            final LoopView cityView = (LoopView) view.findViewById(R.id.loop_view2);
            final LoopView countyView = (LoopView) view.findViewById(R.id.loop_view3);

            provinceView.setArrayList(toLabels(params.provinces));
            provinceView.initView();
            provinceView.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // Clearing both child lists first keeps getSelectedItems from returning a city
                    // or county that belongs to the previous province.
                    params.cities.clear();
                    params.counties.clear();
                    if (index == 0) {
                        cityView.setArrayList(null);
                        countyView.setArrayList(null);
                    } else {
                        if (params.provinces.size() > 0) {
                            // index-1 undoes the placeholder offset, so wheel index 1 loads the
                            // cities of provinces.get(0); the city wheel then resets to its
                            // placeholder.
                            params.cities.addAll(RegionRepository.getCities(context, params.provinces.get(index-1).getCode()));
                            cityView.setArrayList(toLabels(params.cities));
                            cityView.setCurrentItem(0);
                        }
                    }
                }
            });
            // Shows the list given to setCities, or only the placeholder if setCities was never
            // called.
            cityView.setArrayList(toLabels(params.cities));
            cityView.initView();
            cityView.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    params.counties.clear();
                    if (index == 0) {
                        countyView.setArrayList(null);
                    } else {
                        if (params.cities.size() > 0) {
                            // getSelectedItems adds the province first, so get(0) is the chosen
                            // province; its code and the chosen city's code select the county
                            // list.
                            params.counties.addAll(RegionRepository.getCounties(context, getSelectedItems().get(0).getCode(), params.cities.get(index-1).getCode()));
                            countyView.setArrayList(toLabels(params.counties));
                            countyView.setCurrentItem(0);
                        }
                    }
                }
            });
            // counties has no builder setter, so this wheel starts with only the placeholder.
            countyView.setArrayList(toLabels(params.counties));
            countyView.initView();
            // Only provinceIndex has a setter; cityIndex and countyIndex stay 0, the placeholder,
            // when their lists have entries.
            if (params.provinces.size() > 0) {
                provinceView.setCurrentItem(params.provinceIndex);
            }
            if (params.cities.size() > 0) {
                cityView.setCurrentItem(params.cityIndex);
            }
            if (params.counties.size() > 0) {
                countyView.setCurrentItem(params.countyIndex);
            }

            view.findViewById(R.id.tx_finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    params.listener.onConfirm(getSelectedItems());
                }
            });

            Window dialogWindow = dialog.getWindow();
            assert dialogWindow != null;
            // With no decor padding, full width, content height and bottom gravity, the dialog
            // becomes a sheet along the bottom edge of the screen.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.Animation_Bottom_Rising);

            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside);
            dialog.setCancelable(params.canceledOnTouchOutside);
            // The views are stored last so getSelectedItems can read them when the city listener
            // or the finish button calls it.
            params.provinceView = provinceView;
            params.cityView = cityView;
            params.countyView = countyView;
            dialog.setParams(params);
            return dialog;
        }
    }
}
