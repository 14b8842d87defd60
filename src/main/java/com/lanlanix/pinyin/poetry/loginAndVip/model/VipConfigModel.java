/*
 * Bean for a server reply: a status code, a message, and obj, the list of VipGoodsModel products.
 * It has only getters and setters and no checks, so obj stays null when the reply omits it.
 */
package com.lanlanix.pinyin.poetry.loginAndVip.model;

import java.util.List;

/**
 * Server reply listing the membership products and their prices.
 */
public class VipConfigModel {
    private int code;
    private String msg;
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }
    public String getMsg() {
        return msg;
    }
    public List<VipGoodsModel> getObj() {
        return obj;
    }

    public void setCode(int code) {
        this.code = code;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setObj(List<VipGoodsModel> obj) {
        this.obj = obj;
    }
}
