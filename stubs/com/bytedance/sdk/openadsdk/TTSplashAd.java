// Stand-in for the Pangle ad SDK (ad service, not served): a loaded splash ad; once shown it times over after 3 s unless 跳过 is clicked.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public final class TTSplashAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private static final long COUNTDOWN_MS = 3000;
    private final View view;
    private AdInteractionListener listener;
    private final Runnable timeOver = () -> listener.onAdTimeOver();
    private final Runnable show = this::show;

    TTSplashAd(Context context) {
        view = TTAdNative.adView(context, "跳过", v -> skip());
        view.setOnClickListener(v -> listener.onAdClicked(v, getInteractionType()));
        // Showing is reported from a post, after the app has had the chance to set its listener.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.post(show);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeCallbacks(show);
                v.removeCallbacks(timeOver);
            }
        });
    }

    private void show() {
        listener.onAdShow(view, getInteractionType());
        view.postDelayed(timeOver, COUNTDOWN_MS);
    }

    private void skip() {
        view.removeCallbacks(show);
        view.removeCallbacks(timeOver);
        listener.onAdSkip();
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports INTERACTION_TYPE_UNKNOWN here, while the real SDK gives the loaded ad's
     * interaction type.
     */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_UNKNOWN;
    }

    /** Nothing is downloaded by the placeholder, so the listener only hears that the download is idle. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        listener.onIdle();
    }
}
