/*
 * Static ad settings that AdManager reads. The Pangle ids are returned through getters. Every
 * request first checks the mutable flags isVip and adsEnabled, adMode picks the request size, and
 * AdActivity bumps a request counter.
 */
package com.lanlanix.pinyin.poetry.base;

/**
 * 广告配置
 */
public class AdConfig {

    /**
     * getAppId returns this unchanged, and AdSdk.init passes it into TTAdConfig.
     */
    private static final String APP_ID = "YOUR_PANGLE_APP_ID";
    private static final String INTERSTITIAL_CODE_ID = "YOUR_PANGLE_INTERSTITIAL_CODE_ID";
    private static final String SPLASH_CODE_ID = "YOUR_PANGLE_SPLASH_CODE_ID";

    /** 服务端配置：当前渠道按vip处理，不展示广告 */
    public static boolean isVip;

    /** 插屏展示方式：0 插屏，其他为全屏视频 */
    public static int adMode;

    /** 已请求的插屏次数 */
    public static int adCounter;

    /** 开通会员后置为false，不再展示广告 */
    public static boolean adsEnabled = true;

    /** 穿山甲应用id */
    public static String getAppId() {
        return APP_ID;
    }

    /** 插屏广告位id */
    public static String getInterstitialCodeId() {
        return INTERSTITIAL_CODE_ID;
    }

    /** 开屏广告位id */
    public static String getSplashCodeId() {
        return SPLASH_CODE_ID;
    }
}
