package com.soldetia.bean;

import java.io.Serializable;

/**
 * A favourite: id is the favourite's own id (used to delete it), goods_id the goods it marks.
 * Values are kept as the strings the server sends.
 */
public class GoodsShoucangBean implements Serializable {
    private String id;
    private String goods_id;
    private String goods_name;
    private String active_price;
    private String ccm;
    private String face_img;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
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

    public String getFace_img() {
        return face_img;
    }

    public void setFace_img(String face_img) {
        this.face_img = face_img;
    }
}
