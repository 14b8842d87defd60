/*
 * Runs the startup sequence. initData resets launch state and requests a remote config, and the
 * reply may set the shared AdConfig.isVip flag for this build's channel. If the reply arrives, or
 * the request fails three times, scheduleSplashInit waits and then goes in one of two ways: VIP
 * users go straight to MainActivity, and others start analytics and the ad SDK. Once the SDK is
 * ready, loadSplashAd puts the splash view into mSplashContainer, which
 * LauncherActivity_ViewBinding fills in. A load error, the load timeout, a skip or the ad's time
 * running out each end in startMainActivity, which opens MainActivity and finishes this screen
 * without a transition.
 */
package com.lanlanix.pinyin.poetry.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.base.AdConfig;
import com.lanlanix.pinyin.poetry.base.AdSdk;
import com.lanlanix.pinyin.poetry.config.AppConfig;
import com.lanlanix.pinyin.poetry.util.UserManager;
import com.lanlanix.pinyin.poetry.loginAndVip.model.AdConfigModel;
import com.lanlanix.pinyin.poetry.media.BaseActivity;
import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import i.f.i.p;
import i.f.i.r;

import java.util.Map;

/**
 * 启动页：拉取配置后初始化广告sdk并展示开屏广告
 */
public class LauncherActivity extends BaseActivity {

    /**
     * Attempt number of the config request, starting at the first attempt; only onError reads and
     * raises it.
     */
    private int retryCount=1;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    /**
     * Initialises the analytics SDK with the build's channel string and turns on automatic page
     * tracking. It is called only on the non-VIP path, just before the ad SDK starts.
     */
    private void initAnalytics() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY"
                , getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * 网络请求配置信息，如vip字段
     */
    private void requestAdConfig() {
        r request = p.p("api/queryConfigByKey");
        request.s("key", AdConfig.getAppId());
        f_2<AdConfigModel> life = request.b(AdConfigModel.class).to(h_2.c(this));
        // Both onNext and onError end in scheduleSplashInit (onError only once its retries are
        // used up), so the launcher moves on whether or not the config arrives; onComplete does
        // nothing.
        life.c(new io.reactivex.rxjava3.observers.DisposableObserver<AdConfigModel>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(AdConfigModel adConfigModel) {
                /**
                 * 返回200表示获取成功，obj为null表示没配置
                 */
                if (adConfigModel.getCode() == AdConfigModel.SUCCESSCODE) {
                    Map<String, String> conf = adConfigModel.getObj();
                    // A non-success code or a null obj leaves isVip at its current value.
                    // Otherwise a channel value of "1.2" in any case sets it true, and any other
                    // value, or no entry for the channel, sets it false, since
                    // equalsIgnoreCase(null) is false.
                    if (conf != null) {
                        //当前渠道对应的配置值为1.2时按vip处理
                        AdConfig.isVip ="1.2".equalsIgnoreCase(conf.get(getString(R.string.channel)));
                    }
                }

                //开屏代码放在这里
                scheduleSplashInit();
            }

            @Override
            public void onError(Throwable e) {
                // Trace: retryCount starts at 1. The first failure raises it to 2 and retries, and
                // the second raises it to 3 and retries. The third sees 3 > 2 and proceeds without
                // config, so at most three requests are made.
                if (retryCount>2) {
                    scheduleSplashInit();
                    return;
                }
                retryCount++;
                // Each retry sends a fresh request at once, with no delay between attempts.
                requestAdConfig();
            }
        });
    }


    /**
     * 加载穿山甲开屏广告
     */
    void loadSplashAd() {
        TTAdNative ttAdNative = AdSdk.getAdManager().createAdNative(this);

        // The slot uses the splash code id, and the last argument to loadSplashAd is a 3000 ms
        // load timeout.
        final AdSlot adSlot = new AdSlot.Builder().setCodeId(AdConfig.getSplashCodeId())
                .setImageAcceptedSize(1080, 1920).build();
        // onError and onTimeout both fall back to startMainActivity, so a failed or slow load
        // still leaves the launcher.
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", String.valueOf(message));
                startMainActivity();
            }

            @Override
            public void onTimeout() {
                startMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("广告TAG", "开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The ad is attached only if it produced a view, the container is bound and the
                // activity is not already finishing; any other case goes to MainActivity instead.
                if (view != null && mSplashContainer != null && !LauncherActivity.this.isFinishing()) {
                    // Clearing first leaves the container holding just this one splash view.
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                    mSplashContainer.setVisibility(View.VISIBLE);
                    //vip时让广告不可被点击
                    if (AdConfig.isVip) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        view.setClickable(false);
                        view.setEnabled(false);
                    }
                } else {
                    startMainActivity();
                }

                // The interaction listener is registered in both branches above. Only skip and
                // time-over move on to MainActivity, while click and show events are just logged.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");
                        startMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        startMainActivity();
                    }
                });

                // A download listener is attached only to ads whose interaction type is a
                // download.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }
            }
        }, 3000);
    }

    /**
     * 跳转到主页面
     */
    void startMainActivity() {
        startActivity(new Intent(context, MainActivity.class));
        // Goes through the overridden finish, so leaving the launcher plays no exit animation.
        finish();
    }
    /**
     * 延时1秒后初始化广告sdk并开始显示开屏逻辑
     * */
    private void scheduleSplashInit() {
        // Bound to the main looper so the delayed setup runs on the UI thread, whichever thread
        // delivered the config callback.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(() -> {
            initAdSdkAndShowSplash();
        }, 1000);
    }

    /**
     * 初始化穿山甲sdk，并加载广告
     */
    private void initAdSdkAndShowSplash() {
        // VIP users skip analytics and the ad SDK entirely.
        if (AdConfig.isVip) {
            startMainActivity();
            return;
        }
        initAnalytics();

        Log.i("广告TAG", "开始初始化");
        // If the SDK is already initialised, the splash loads directly. Otherwise AdInitCallback
        // calls back into loadSplashAd on success or startMainActivity on failure.
        if (TTAdSdk.isInitSuccess()) {
            Log.i("广告TAG", "初始化成功1");
            loadSplashAd();
        } else {
            AdSdk.init(new AdInitCallback(this));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initData() {
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Activity was brought to front and not created,
            // Thus finishing this will get us to the last viewed activity
            finish();
            return;
        }

        // The shared AdConfig counters are set to zero on each fresh launch, before the config
        // request starts.
        AdConfig.adMode = 0;
        AdConfig.adCounter = 0;

        AppConfig.loadConfig();
        UserManager.getInstance().reset();

        // Starts the chain: config request, then delayed SDK setup, then the splash, then
        // MainActivity.
        requestAdConfig();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations turns off the window transition for every finish of this
        // activity, including the one in startMainActivity.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Takes the splash view out of the container before the base class tears down; the null
        // check covers a container that was never bound.
        if (mSplashContainer != null) mSplashContainer.removeAllViews();
        super.onDestroy();
    }
}
