package com.soldetia.bean;

import java.io.Serializable;

/**
 * Goods of a home page group (type_goods): price is the old price, active_price the price paid.
 * Values are kept as the strings the server sends.
 */
public class ItemGroupShangPing implements Serializable {
    private String id;
    private String face_img;
    private String active_price;
    private String ccm;
    private String price;
    private String goods_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFace_img() {
        return face_img;
    }

    public void setFace_img(String face_img) {
        this.face_img = face_img;
    }

    public String getActive_price() {
        return active_price;
    }

    public void setActive_price(String active_price) {
        this.active_price = active_price;
    }

    public String getCcm() {
        return ccm;
    }

    public void setCcm(String ccm) {
        this.ccm = ccm;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }
}
