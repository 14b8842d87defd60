package com.lanlanix.pinyin.poetry.loginAndVip.wechatpay;

/**
 * WeChat userinfo answer; errcode is set only when the call failed.
 */
public class WechatUserInfo {
    /**
     * Test this for null before relying on openid or nickname.
     */
    public String errcode;
    public String openid;
    public String nickname;
}
