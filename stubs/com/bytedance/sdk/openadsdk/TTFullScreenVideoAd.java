// Stand-in for the Pangle ad SDK (ad service, not served): a loaded full-screen video / interstitial ad, shown as a placeholder over the activity at the slot's size.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class TTFullScreenVideoAd {
    private final AdSlot slot;

    TTFullScreenVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    /** Covers the activity's content until 关闭 is clicked. */
    public void showFullScreenVideoAd(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = TTAdNative.adView(activity, "关闭", v -> content.removeView((View) v.getParent()));
        view.setClickable(true);
        content.addView(view, new FrameLayout.LayoutParams(slot.getImgAcceptedWidth(), slot.getImgAcceptedHeight(),
                Gravity.CENTER));
    }
}
