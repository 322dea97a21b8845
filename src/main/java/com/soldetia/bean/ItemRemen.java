package com.soldetia.bean;

import java.io.Serializable;

/**
 * A hot search word.
 * Values are kept as the strings the server sends.
 */
public class ItemRemen implements Serializable {
    private String word;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
