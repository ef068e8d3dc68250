package com.telrovik.editing.diy.loginAndVip.model;

/**
 * A server answer that carries only a code and a message.
 */
public class AdConfigModel {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
