/*
 * Describes one membership product a user can buy: its keys, owning app name, display name, state,
 * and current and original prices, all held as strings with plain getters and setters.
 */
package com.lanlanix.pinyin.poetry.loginAndVip.model;

public class VipGoodsModel {
    /**
     * Chinese display labels for the yearly, monthly and lifetime membership kinds; the class
     * keeps them only as constants and does not tie them to any field.
     */
    public static final String YEAR_VIP = "年度会员";
    public static final String MONTH_VIP = "月度会员";
    public static final String FOREVER_VIP = "永久会员";

    private String key;
    private String productKey; //商品key
    private String appName; //项目名称

    private String productName; //产品名称
    private String productState;

    /**
     * Prices are strings, so convert them before comparing or computing a discount, e.g. a
     * productPrice of "18" against a productOriginalPrice of "30".
     */
    private String productPrice; //价格
    private String productOriginalPrice; //原价

    public String getAppName() {
        return appName;
    }

    public String getKey() {
        return key;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductState() {
        return productState;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductOriginalPrice(String productOriginalPrice) {
        this.productOriginalPrice = productOriginalPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }
}
