/*
 * Bottom popup with three NumberPicker columns for province, city and district, fed from the
 * province list given to setProvince. Changing the province rebuilds the city column, which in
 * turn rebuilds the district column; changing the city rebuilds only the district column. Every
 * rebuild selects the first item. Each column's value is an index into its list, so getCity and
 * the confirm button read the current choice straight from the pickers, and confirm hands the
 * displayed names to the listener.
 */
package com.soldetia.ui.wheelview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.soldetia.R;
import com.soldetia.adapter.wheelAdapter.BaseWheelAdapter;
import com.soldetia.adapter.wheelAdapter.CityWheelAdapter;
import com.soldetia.bean.wheelbean.AddressDtailsEntity;
import com.soldetia.ui.wheelview.listener.OnAddressChangeListener;

import java.util.List;

/**
 * 省市区选择：底部弹出三列滚轮（省、市、区），换省刷新市，换市刷新区，点“确定”回调所选名称。
 */
public class ChooseAddressWheel {
    private Activity context;
    private PopupWindow popupWindow;
    private NumberPicker provinceWheel, cityWheel, districtWheel;
    /**
     * Must be set by setProvince before any picker change or defaultValue, since updateCities
     * reads the entry at the selected province index.
     */
    private List<AddressDtailsEntity.ProvinceEntity> province;
    private OnAddressChangeListener onAddressChangeListener;

    public ChooseAddressWheel(Activity context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.choose_address_wheel, null);
        provinceWheel = (NumberPicker) view.findViewById(R.id.wheel_province);
        cityWheel = (NumberPicker) view.findViewById(R.id.wheel_city);
        districtWheel = (NumberPicker) view.findViewById(R.id.wheel_district);
        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateCities();
            }
        });
        cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateAreas();
            }
        });
        view.findViewById(R.id.wheel_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.wheel_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set beforehand; a column with no data reports "" as its name.
                onAddressChangeListener.onAddressChange(getName(provinceWheel), getName(cityWheel), getName(districtWheel));
                popupWindow.dismiss();
            }
        });
        // Focusable, full-width popup as tall as its content, with a white background and outside
        // touches enabled.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
    }

    public void setOnAddressChangeListener(OnAddressChangeListener onAddressChangeListener) {
        this.onAddressChangeListener = onAddressChangeListener;
    }

    /**
     * 设置省份数据，选中第一项。
     */
    public void setProvince(List<AddressDtailsEntity.ProvinceEntity> province) {
        // The list needs at least one province, as updateCities then reads the first one.
        this.province = province;
        setWheel(provinceWheel, new BaseWheelAdapter<AddressDtailsEntity.ProvinceEntity>(context, province) {
            @Override
            protected CharSequence getItemText(int index) {
                return getItemData(index).Name;
            }
        });
        updateCities();
    }

    /**
     * 按名称选中默认的省、市、区；找不到的名称选第一项。
     */
    public void defaultValue(String province, String city, String district) {
        // Order matters: each column is set before the next one is rebuilt from it, since
        // rebuilding resets the child column to its first item. For example, a city value set
        // before updateCities would be lost.
        provinceWheel.setValue(indexOf(provinceWheel, province));
        updateCities();
        cityWheel.setValue(indexOf(cityWheel, city));
        updateAreas();
        districtWheel.setValue(indexOf(districtWheel, district));
    }

    /**
     * 在屏幕底部弹出。
     */
    public void show(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private AddressDtailsEntity.ProvinceEntity.CityEntity getCity() {
        // Picker values equal list indices because setWheel maps value i to item i.
        return province.get(provinceWheel.getValue()).City.get(cityWheel.getValue());
    }

    private void updateCities() {
        setWheel(cityWheel, new CityWheelAdapter(context, province.get(provinceWheel.getValue()).City));
        updateAreas();
    }

    private void updateAreas() {
        setWheel(districtWheel, new BaseWheelAdapter<AddressDtailsEntity.ProvinceEntity.AreaEntity>(context, getCity().Area) {
            @Override
            protected CharSequence getItemText(int index) {
                return getItemData(index).Name;
            }
        });
    }

    /**
     * 把适配器的文字放进滚轮并选中第一项；没有数据时显示一个空项。
     */
    private void setWheel(NumberPicker wheel, AbstractWheelTextAdapter adapter) {
        int count = adapter.getItemsCount();
        // An empty adapter still gets one slot, so the range 0..0 is valid and the column shows a
        // single blank item; with 3 items the range is 0..2.
        String[] values = new String[Math.max(count, 1)];
        values[0] = "";
        for (int i = 0; i < count; i++) {
            values[i] = String.valueOf(adapter.getItemText(i));
        }
        // The old values must go before the range changes, or NumberPicker rejects the new range.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(false);
    }

    private String getName(NumberPicker wheel) {
        // The selected value indexes the displayed strings, giving the name shown.
        return wheel.getDisplayedValues()[wheel.getValue()];
    }

    private int indexOf(NumberPicker wheel, String name) {
        String[] values = wheel.getDisplayedValues();
        // The first exact match wins; a missing or null name gives index 0. For example, an
        // unknown city leaves the first city chosen.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }
}
