package com.soldetia.bean;

import java.io.Serializable;

/**
 * A goods line of the order being confirmed (/user/go_jiesuan "goods"), with the cart row it
 * comes from. Values are kept as the strings the server sends.
 */
public class ItemOrderConfirm implements Serializable {
    private String cart_id;
    private String face_img;
    private String goods_name;
    private String num;
    private ItemMyCart.Model model;

    public String getCart_id() {
        return cart_id;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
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

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public ItemMyCart.Model getModel() {
        return model;
    }

    public void setModel(ItemMyCart.Model model) {
        this.model = model;
    }
}
