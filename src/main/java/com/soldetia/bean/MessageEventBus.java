package com.soldetia.bean;

/**
 * An EventBus message, e.g. "home" posted after logging in.
 */
public class MessageEventBus {
    private String message;

    public MessageEventBus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
