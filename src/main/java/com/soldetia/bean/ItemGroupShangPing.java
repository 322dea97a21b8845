package com.soldetia.bean;

/**
 * Goods of a home page group (type_goods): price is the old price, active_price the price paid.
 * Values are kept as the strings the server sends.
 */
public class ItemGroupShangPing extends ItemHomeData {
    private String price;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
