/*
 * Base screen that gives subclasses one call each for an interstitial or a banner through the
 * shared AdManager. It routes the back key through handleBackPress, so subclasses override that
 * method instead of onBackPressed.
 */
package com.lanlanix.pinyin.poetry.base;

import android.widget.FrameLayout;

import com.lanlanix.pinyin.poetry.media.BaseActivity;

/**
 * 带广告的Activity
 */
public abstract class AdActivity extends BaseActivity {

    /** 展示插屏：adMode为0时按插屏请求，否则为全屏视频 */
    protected void showInterstitial() {
        // The count goes up before AdManager checks eligibility, so requests skipped for members
        // still increase it.
        AdConfig.adCounter++;
        AdManager adManager = AdManager.getInstance();
        // This must come before the load, because the ad is shown on whichever activity is set
        // when it finishes loading.
        adManager.setActivity(this);
        adManager.loadFullScreenVideo(AdConfig.adMode == 0);
    }

    protected void showBanner(FrameLayout container) {
        AdManager.getInstance().showBanner(container);
    }

    /** 返回键的默认处理，子类可覆盖 */
    protected void handleBackPress() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }
}
