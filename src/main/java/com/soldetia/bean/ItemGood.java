package com.soldetia.bean;

import java.io.Serializable;

/**
 * One goods line of an order. Serializable because ItemOrder, which holds a list of them, is.
 * Values are kept as the strings the server sends.
 */
public class ItemGood implements Serializable {
    private String image;
    private String name;
    private String num;
    private String active_price;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getActive_price() {
        return active_price;
    }

    public void setActive_price(String active_price) {
        this.active_price = active_price;
    }
}
