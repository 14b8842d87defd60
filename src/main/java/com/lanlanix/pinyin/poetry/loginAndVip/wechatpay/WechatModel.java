/*
 * Immutable order data for WechatPayTools.wechatPayUnifyOrder. That method copies orderNo into
 * out_trade_no, amount into total_fee, body into body and notifyUrl into notify_url. The amount is
 * text, so 9.90 yuan is "990".
 */
package com.lanlanix.pinyin.poetry.loginAndVip.wechatpay;

/**
 * One WeChat Pay order: amount is in fen.
 */
public class WechatModel {
    private final String orderNo;
    private final String amount;
    private final String body;
    private final String packageName;
    private final String notifyUrl;

    public WechatModel(String orderNo, String amount, String body, String packageName, String notifyUrl) {
        this.orderNo = orderNo;
        this.amount = amount;
        this.body = body;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getAmount() {
        return amount;
    }

    public String getBody() {
        return body;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }
}
