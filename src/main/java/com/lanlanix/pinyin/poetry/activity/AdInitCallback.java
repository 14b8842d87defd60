/*
 * Relays the ad SDK's init result to LauncherActivity. Success loads the splash ad, while failure
 * marks the session as VIP so no ads show and goes straight to the main screen.
 */
package com.lanlanix.pinyin.poetry.activity;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lanlanix.pinyin.poetry.base.AdConfig;

class AdInitCallback implements TTAdSdk.InitCallback {
    final LauncherActivity activity;
    AdInitCallback(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success() {
        Log.i("广告TAG", "初始化成功");
        activity.loadSplashAd();
    }

    @Override
    public void fail(int code, String msg) {
        Log.i("广告TAG", "初始化失败");
        // sdk初始化失败时按vip处理，不再展示广告
        AdConfig.isVip = true;
        activity.startMainActivity();
    }
}
