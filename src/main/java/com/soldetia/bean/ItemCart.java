package com.soldetia.bean;

import java.io.Serializable;

/**
 * A cart row: the cart id, the goods and how many.
 * Values are kept as the strings the server sends.
 */
public class ItemCart implements Serializable {
    private String id;
    private String goods_id;
    private String num;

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
}
