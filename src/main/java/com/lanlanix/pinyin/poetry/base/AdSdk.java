/*
 * Thin wrapper over TTAdSdk. init configures the SDK with the application context and the app id
 * from AdConfig. getAdManager returns the SDK manager that AdManager builds its requests from, so
 * init must run before any ad load.
 */
package com.lanlanix.pinyin.poetry.base;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lanlanix.pinyin.poetry.App;

/**
 * 穿山甲sdk入口
 */
public class AdSdk {

    public static void init(TTAdSdk.InitCallback callback) {
        TTAdSdk.init(App.getContext(), new TTAdConfig.Builder().appId(AdConfig.getAppId()).build(), callback);
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }
}
