/*
 * Serializable bean with an int id and string head image, user name and ccm, built either with all
 * four values or empty and filled through the setters.
 */
package com.soldetia.bean;

import java.io.Serializable;

public class PaihangbangBean implements Serializable{
    private int id;
    private String headimage;
    private String user_name;
    private String ccm;

    public PaihangbangBean(int id, String headimage, String user_name, String ccm) {
        this.id = id;
        this.headimage = headimage;
        this.user_name = user_name;
        this.ccm = ccm;
    }

    /**
     * Leaves id at 0 and the three strings null until the setters are called.
     */
    public PaihangbangBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getCcm() {
        return ccm;
    }

    public void setCcm(String ccm) {
        this.ccm = ccm;
    }
}
