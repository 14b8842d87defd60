/*
 * Loads and shows Pangle full-screen video ads and banner express ads. A lazily created singleton
 * holds the activity the next video is shown on and every loaded banner. Callers therefore set the
 * activity before loading and call release when done, which destroys the banners and drops the
 * activity. Both loads are skipped entirely when adsAllowed is false, and results arrive in SDK
 * callbacks.
 */
package com.lanlanix.pinyin.poetry.base;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lanlanix.pinyin.poetry.util.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏视频（插屏）与banner广告
 */
public class AdManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AdManager instance;

    /**
     * This is read when the video finishes loading, not when it is requested. A later setActivity
     * or release changes where the video shows, or whether it shows at all.
     */
    private Activity activity;
    /**
     * Kept so that release can destroy each banner. The list grows by one for each successful
     * showBanner.
     */
    private final List<TTNativeExpressAd> banners = new ArrayList<>();

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** 全屏视频展示在这个activity上 */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** 服务端配置为vip、已购买会员或当前用户是会员时不展示广告 */
    private static boolean adsAllowed() {
        // All three conditions must allow ads. Either vip flag, or a purchased membership, blocks
        // every request.
        return !AdConfig.isVip && AdConfig.adsEnabled && !UserManager.getInstance().isVip();
    }

    /**
     * 加载全屏视频广告，加载成功后展示在当前activity上；interstitial为true时按插屏尺寸请求
     */
    public void loadFullScreenVideo(boolean interstitial) {
        if (!adsAllowed()) {
            return;
        }
        AdSlot adSlot = new AdSlot.Builder().setCodeId(AdConfig.getInterstitialCodeId())
                .setImageAcceptedSize(interstitial ? 600 : 1080, interstitial ? 600 : 1920).build();
        AdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", "全屏视频加载失败 " + code + " " + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // 加载期间activity可能已释放或关闭
                if (activity != null && !activity.isFinishing()) {
                    ad.showFullScreenVideoAd(activity);
                }
            }
        });
    }

    /**
     * 加载banner并放入container
     */
    public void showBanner(FrameLayout container) {
        if (!adsAllowed()) {
            return;
        }
        AdSlot adSlot = new AdSlot.Builder().setCodeId(AdConfig.getInterstitialCodeId()).build();
        AdSdk.getAdManager().createAdNative(container.getContext()).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", "banner加载失败 " + code + " " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first returned ad is used. Older views in the container are removed
                // first, so a repeated call replaces the banner instead of stacking another one.
                TTNativeExpressAd ad = ads.get(0);
                banners.add(ad);
                container.removeAllViews();
                container.addView(ad.getExpressAdView());
            }
        });
    }

    /** 释放activity与已加载的banner */
    public void release() {
        // Clearing the activity makes any video load still in flight skip showing.
        activity = null;
        for (TTNativeExpressAd ad : banners) {
            ad.destroy();
        }
        // Cleared after destroying, so a second release does not destroy the same ads again.
        banners.clear();
    }
}
