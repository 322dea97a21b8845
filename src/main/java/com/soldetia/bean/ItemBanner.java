package com.soldetia.bean;

import java.io.Serializable;

/**
 * A banner: the picture and the page it links to.
 * Values are kept as the strings the server sends.
 */
public class ItemBanner implements Serializable {
    private String image;
    private String href;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
