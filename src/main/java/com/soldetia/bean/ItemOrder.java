/*
 * Serializable order record holding its id, order number, real price, status, goods count and list
 * of goods. All scalar values are strings, prices and counts included, so callers must parse them
 * before doing arithmetic. The comments inside show sample field values for the order and its
 * goods.
 */
package com.soldetia.bean;

import java.io.Serializable;
import java.util.List;

public class ItemOrder implements Serializable{
    /**
     * "id":"1",
     * "order_id":"220190327101419",
     * "real_price":"10",
     * "status":"1"
     */
    private String id;
    private String order_id;
    private String real_price;
    private String status;
    /**
     * "order_id":"1",
     * "goods_id":"7",
     * "name":"水晶桃叶珊瑚",
     * "num":"1",
     * "price":"13",
     * "model_id":"5",
     * "msg":"沙默沙默"
     */

    private String goods_num;
    /**
     * The constructor and setGoods store the given list itself, so later changes to that list are
     * seen through getGoods.
     */
    private List<ItemGood> goods;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getReal_price() {
        return real_price;
    }

    public void setReal_price(String real_price) {
        this.real_price = real_price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<ItemGood> getGoods() {
        return goods;
    }

    public void setGoods(List<ItemGood> goods) {
        this.goods = goods;
    }

    /**
     * The last argument, shopcart_goods, becomes the goods list.
     */
    public ItemOrder(String id, String order_id, String real_price, String status, String goods_num, List<ItemGood> shopcart_goods) {
        this.id = id;
        this.order_id = order_id;
        this.real_price = real_price;
        this.status = status;
        this.goods_num = goods_num;
        this.goods = shopcart_goods;
    }




    /**
     * Leaves every field null, so fields are filled afterwards through the setters.
     */
    public ItemOrder() {
    }


    public String getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(String goods_num) {
        this.goods_num = goods_num;
    }
}
