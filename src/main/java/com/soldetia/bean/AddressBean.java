/*
 * Plain holder for one delivery address, made of getters and setters only. Being Serializable, a
 * whole address can be put into an Intent or Bundle extra.
 */
package com.soldetia.bean;

import java.io.Serializable;

/**
 * A delivery address, as /address/list and go_jiesuan send it. is_default is "1" for the default address.
 * Values are kept as the strings the server sends.
 */
public class AddressBean implements Serializable {
    private String id;
    /**
     * Compare as a string; the code does no parsing into a boolean.
     */
    private String is_default;
    private String name;
    private String tel;
    /**
     * The address is split into province, city, county and the street line, each a separate
     * string.
     */
    private String province;
    private String city;
    private String county;
    private String address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
