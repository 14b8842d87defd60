// Stand-in for the Pangle ad SDK (ad service, not served): entry point; init always succeeds, set failLoads to make every ad load fail.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class TTAdSdk {
    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    /** When true every ad load answers its listener's onError(20001, ...) instead of delivering an ad. */
    public static boolean failLoads;

    private static boolean initSuccess;
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    /** Finishes on the main looper and reports success there. */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        Log.i("TTAdSdk", "init " + config.appId);
        new Handler(Looper.getMainLooper()).post(() -> {
            initSuccess = true;
            callback.success();
        });
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
