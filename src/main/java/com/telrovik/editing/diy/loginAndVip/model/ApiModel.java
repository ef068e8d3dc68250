package com.telrovik.editing.diy.loginAndVip.model;

/**
 * The server's answer to register and login: code, msg and the user.
 */
public class ApiModel {
    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
