/*
 * Base for wheel-picker text adapters backed by a list: the item count is the list size, and
 * getItemData returns the element at an index, leaving subclasses to turn each element into
 * display text.
 */
package com.soldetia.adapter.wheelAdapter;

import android.content.Context;

import com.soldetia.ui.wheelview.AbstractWheelTextAdapter;

import java.util.List;

public abstract class BaseWheelAdapter<T> extends AbstractWheelTextAdapter {

	public static final int DEFAULT_LENGTH = -1;

	protected List<T> mList = null;

	public BaseWheelAdapter(Context context, List<T> list) {
		this(context, list, DEFAULT_LENGTH);
	}

	public BaseWheelAdapter(Context context, List<T> list, int length) {
		super(context);
		mList = list;
	}

	@Override
	public int getItemsCount() {
		return mList.size();
	}

	/**
	 * Returns null for an index outside 0 to size-1, such as -1 or size, instead of throwing.
	 */
	public T getItemData(int index) {
		if (index >= 0 && index < mList.size()) {
			return mList.get(index);
		}
		return null;
	}

}
