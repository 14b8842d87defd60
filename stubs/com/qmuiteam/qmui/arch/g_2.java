// Small replacement for QMUI arch's swipe-back activity manager (not served by any registry), written from its callers.
package com.qmuiteam.qmui.arch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.Deque;

public final class g_2 implements Application.ActivityLifecycleCallbacks {

    private final Deque<Activity> activities = new ArrayDeque<>();

    /** Starts tracking the stack of live activities of the application. */
    public static void d(Application application) {
        application.registerActivityLifecycleCallbacks(new g_2());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.push(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    // Only creation and destruction change the stack.
    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
