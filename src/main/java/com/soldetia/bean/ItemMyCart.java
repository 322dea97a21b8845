package com.soldetia.bean;

import java.io.Serializable;

/**
 * A cart row (/user/cart_list). is_radio "1" marks limited goods that are bought alone, is_buy "0"
 * such goods that may not be bought again. ifCheck is the app's own selection state ("1" selected,
 * "0" not), not sent by the server.
 */
public class ItemMyCart implements Serializable {
    private String id;
    private String goods_id;
    private String num;
    private String is_radio;
    private String is_buy;
    private String face_img;
    private String goods_name;
    private Model model;
    private String ifCheck = "0";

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

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getIs_radio() {
        return is_radio;
    }

    public void setIs_radio(String is_radio) {
        this.is_radio = is_radio;
    }

    public String getIs_buy() {
        return is_buy;
    }

    public void setIs_buy(String is_buy) {
        this.is_buy = is_buy;
    }

    public String getFace_img() {
        return face_img;
    }

    public void setFace_img(String face_img) {
        this.face_img = face_img;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public String getIfCheck() {
        return ifCheck;
    }

    public void setIfCheck(String ifCheck) {
        this.ifCheck = ifCheck;
    }

    /**
     * The chosen model (specification) of the goods and its price.
     */
    public static class Model implements Serializable {
        private String name;
        private String active_price;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getActive_price() {
            return active_price;
        }

        public void setActive_price(String active_price) {
            this.active_price = active_price;
        }
    }
}
