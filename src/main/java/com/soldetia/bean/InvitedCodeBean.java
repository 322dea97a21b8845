package com.soldetia.bean;

import java.io.Serializable;

/**
 * An invite code; is_use is "0" while it can still be used, "1" once used.
 * Values are kept as the strings the server sends.
 */
public class InvitedCodeBean implements Serializable {
    private String code;
    private String is_use;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIs_use() {
        return is_use;
    }

    public void setIs_use(String is_use) {
        this.is_use = is_use;
    }
}
