package com.soldetia.bean;

import java.io.Serializable;

/**
 * One line of the cb log: type (what it was), create_time and jine (the amount).
 * Values are kept as the strings the server sends.
 */
public class CquanBean implements Serializable {
    private String type;
    private String create_time;
    private String jine;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getJine() {
        return jine;
    }

    public void setJine(String jine) {
        this.jine = jine;
    }
}
