package com.lanlanix.pinyin.poetry.loginAndVip.wechatpay;

/**
 * WeChat OAuth access_token answer.
 */
public class WechatLoginModel {
    /**
     * Named as the JSON keys, so a name-based parser can fill them.
     */
    public String openid;
    public String access_token;
}
