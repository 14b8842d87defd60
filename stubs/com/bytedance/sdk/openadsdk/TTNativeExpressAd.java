// Stand-in for the Pangle ad SDK (ad service, not served): a loaded banner ad (placeholder view).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class TTNativeExpressAd {
    private final View view;

    TTNativeExpressAd(Context context) {
        view = TTAdNative.adView(context, null, null);
    }

    public View getExpressAdView() {
        return view;
    }

    /** Takes the ad's view out of the screen it was put in. */
    public void destroy() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
