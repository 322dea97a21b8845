/*
 * Text source for a wheel: subclasses give the item count and each item's text, which
 * ChooseAddressWheel.setWheel copies into a NumberPicker.
 */
package com.soldetia.ui.wheelview;

import android.content.Context;

/**
 * 滚轮的文字适配器：子类给出条数和每一条的文字。
 */
public abstract class AbstractWheelTextAdapter {
    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);
}
