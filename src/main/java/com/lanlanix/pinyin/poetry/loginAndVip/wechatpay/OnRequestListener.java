package com.lanlanix.pinyin.poetry.loginAndVip.wechatpay;

/**
 * Result of a WeChat payment: code 0 = paid, anything else = not paid (msg says why).
 */
public interface OnRequestListener {
    /**
     * WechatPayTools reports every failure it detects itself with -1, possibly from a background
     * thread.
     */
    void onCallback(int code, String msg);
}
