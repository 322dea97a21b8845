/*
 * Receives the province, city and district names chosen when confirming.
 */
package com.soldetia.ui.wheelview.listener;

/**
 * 地址选择确定后回调省、市、区的名称。
 */
public interface OnAddressChangeListener {
    void onAddressChange(String province, String city, String district);
}
