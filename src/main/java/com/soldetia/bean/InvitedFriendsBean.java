package com.soldetia.bean;

import java.io.Serializable;

/**
 * A user who joined with one of my invite codes.
 * Values are kept as the strings the server sends.
 */
public class InvitedFriendsBean implements Serializable {
    private String user_name;
    private String phone;
    private String create_time;
    private String headimage;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }
}
