// Stand-in for the Pangle ad SDK (ad service, not served): loads placeholder ads and answers on the main looper (onError when TTAdSdk.failLoads is set).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public final class TTAdNative {
    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
    }

    private static final int NO_AD = 20001;
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /** The placeholder arrives at once, so the timeout never runs out. */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs) {
        answer(() -> listener.onSplashAdLoad(new TTSplashAd(context)), () -> listener.onError(NO_AD, "no ad"));
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        answer(() -> listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context))),
                () -> listener.onError(NO_AD, "no ad"));
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        answer(() -> listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(slot)), () -> listener.onError(NO_AD, "no ad"));
    }

    /**
     * Unlike the real SDK, which requests ads for the slot's code id from its servers, this stub
     * ignores the slot and posts either the placeholder load or the error to the main looper, so
     * callers see the answer only after the looper runs.
     */
    private static void answer(Runnable load, Runnable error) {
        new Handler(Looper.getMainLooper()).post(TTAdSdk.failLoads ? error : load);
    }

    /** The placeholder: a coloured box saying 广告, with a corner control (跳过 / 关闭) when close is given. */
    static FrameLayout adView(Context context, String close, View.OnClickListener onClose) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(0xFF546E7A);
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextColor(Color.WHITE);
        label.setTextSize(20);
        label.setPadding(24, 24, 24, 24);
        frame.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        if (close != null) {
            TextView closeView = new TextView(context);
            closeView.setText(close);
            closeView.setTextColor(Color.WHITE);
            closeView.setBackgroundColor(0x66000000);
            closeView.setPadding(24, 12, 24, 12);
            closeView.setOnClickListener(onClose);
            frame.addView(closeView, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        return frame;
    }
}
