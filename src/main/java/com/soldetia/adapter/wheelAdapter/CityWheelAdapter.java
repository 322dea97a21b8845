/*
 * Feeds city entries into a wheel picker, using each city's Name as its item text; an index
 * outside the list gives null text because getItemData returns null there.
 */
package com.soldetia.adapter.wheelAdapter;

import android.content.Context;

import com.soldetia.bean.wheelbean.AddressDtailsEntity;

import java.util.List;

public class CityWheelAdapter extends BaseWheelAdapter<AddressDtailsEntity.ProvinceEntity.CityEntity> {

	public CityWheelAdapter(Context context, List<AddressDtailsEntity.ProvinceEntity.CityEntity> list) {
		super(context, list);
	}
	@Override
	protected CharSequence getItemText(int index) {
		AddressDtailsEntity.ProvinceEntity.CityEntity item = getItemData(index);
		return (item != null ? item.Name : null);
	}

}
