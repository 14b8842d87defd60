package com.lanlanix.pinyin.poetry.loginAndVip.model;

/**
 * Server reply of the account calls: code 200 ok, 1 account exists, 0 error; obj is the user.
 */
public class ApiModel {
    /**
     * Success is code 200, not 0, because 0 means error.
     */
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

    public void setCode(int code) {
        this.code = code;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setObj(User obj) {
        this.obj = obj;
    }
}
