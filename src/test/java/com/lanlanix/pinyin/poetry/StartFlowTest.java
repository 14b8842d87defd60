package com.lanlanix.pinyin.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lanlanix.pinyin.poetry.activity.HanToPinyinActivity;
import com.lanlanix.pinyin.poetry.activity.LauncherActivity;
import com.lanlanix.pinyin.poetry.activity.MainActivity;
import com.lanlanix.pinyin.poetry.base.AdConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/** The start flow (config request, splash ad) and the ads of the screens. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Resetting after each test as well as before it keeps a test's static values from reaching
     * test classes that run later in the same JVM.
     */
    @Before
    @After
    public void resetAdState() {
        AdConfig.isVip = false;
        AdConfig.adsEnabled = true;
        AdConfig.adCounter = 0;
        TTAdSdk.failLoads = false;
    }

    private static LauncherActivity launch(int extraFlags) {
        Context app = RuntimeEnvironment.getApplication();
        // The package's launch intent starts the launcher as the home screen would; extraFlags
        // lets a test add flags such as FLAG_ACTIVITY_BROUGHT_TO_FRONT.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).addFlags(extraFlags);
        // setup() runs create, start, postCreate, resume and visible, so the launcher's start flow
        // is already under way when this returns.
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    private static View splash(LauncherActivity launcher) {
        return launcher.findViewById(R.id.splash_container);
    }

    private static String started(Activity from) {
        // getNextStartedActivity consumes the recorded intent. This is why the waits elsewhere use
        // peekNextStartedActivity, which leaves the intent in place for this call.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void configFromServerThenSplashSkipOpensMain() {
        StandInServer server = TestSupport.server();
        try {
            AdConfig.isVip = true; // an earlier value: only the config answer changes it
            AdConfig.adCounter = 4;
            LauncherActivity launcher = launch(0);
            // The counter is back to 0 as soon as setup returns, before any server answer has been
            // handled.
            assertEquals(0, AdConfig.adCounter);
            TestSupport.until(() -> !AdConfig.isVip); // the channel's value "1.0" is not a member
            TestSupport.until(() -> splash(launcher).getVisibility() == View.VISIBLE);
            // While the splash is showing, the launcher must not have opened anything yet.
            assertNull(shadowOf(launcher).peekNextStartedActivity());
            // The stub's splash placeholder carries a 跳过 corner control; clicking it has to open
            // MainActivity and finish the launcher.
            findText((ViewGroup) splash(launcher), "跳过").performClick();
            assertEquals(MainActivity.class.getName(), started(launcher));
            assertTrue(launcher.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverDownRetriesThreeTimesThenMemberGoesStraightToMain() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        down.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        down.start();
        try {
            AdConfig.isVip = true;
            LauncherActivity launcher = launch(0);
            TestSupport.until(() -> shadowOf(launcher).peekNextStartedActivity() != null);
            // Exactly three requests: the launcher gives up after its third failed attempt.
            // Because no config arrived, isVip stays true and no splash is shown.
            assertEquals(3, requests.get());
            assertEquals(MainActivity.class.getName(), started(launcher));
            assertEquals(View.GONE, splash(launcher).getVisibility());
        } finally {
            down.stop(0);
        }
    }

    @Test
    public void splashLoadErrorOpensMain() {
        StandInServer server = TestSupport.server();
        try {
            // With every ad load answered by onError, the launcher must fall through to
            // MainActivity and keep the splash container hidden.
            TTAdSdk.failLoads = true;
            LauncherActivity launcher = launch(0);
            TestSupport.until(() -> shadowOf(launcher).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), started(launcher));
            assertEquals(View.GONE, splash(launcher).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void relaunchBroughtToFrontClosesAtOnce() {
        // A relaunch that only brings the task to the front finishes during setup. No server is
        // started because no request should be made.
        LauncherActivity launcher = launch(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        assertTrue(launcher.isFinishing());
        // Five seconds of looper time lets any delayed start fire, so the null below shows that
        // nothing was scheduled.
        TestSupport.idleFor(5000);
        assertNull(shadowOf(launcher).peekNextStartedActivity());
    }

    @Test
    public void screensShowAdsOnlyWhenAdsAreOn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // 100 ms runs the ad answers the stub posted to the main looper.
        TestSupport.idleFor(100);
        FrameLayout banner = main.findViewById(ViewIds.banner_container);
        assertEquals(1, banner.getChildCount());
        // the full-screen video and, after the storage answer, the interstitial cover the content
        assertEquals(3, ((ViewGroup) main.findViewById(android.R.id.content)).getChildCount());
        // The counter rises once during MainActivity's setup.
        assertEquals(1, AdConfig.adCounter);
        controller.pause().stop().destroy();
        assertEquals(0, banner.getChildCount()); // released with the screen

        HanToPinyinActivity han = Robolectric.buildActivity(HanToPinyinActivity.class).setup().get();
        TestSupport.idleFor(100);
        assertEquals(1, ((FrameLayout) han.findViewById(ViewIds.fl_container)).getChildCount());

        AdConfig.adsEnabled = false; // after a purchase
        han = Robolectric.buildActivity(HanToPinyinActivity.class).setup().get();
        TestSupport.idleFor(100);
        // With ads turned off, no placeholder is added and content holds only the screen's own
        // layout.
        assertEquals(0, ((FrameLayout) han.findViewById(ViewIds.fl_container)).getChildCount());
        assertEquals(1, ((ViewGroup) han.findViewById(android.R.id.content)).getChildCount());

        AdConfig.adsEnabled = true;
        AdConfig.isVip = true; // a member by the config
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleFor(100);
        assertEquals(0, ((FrameLayout) main.findViewById(ViewIds.banner_container)).getChildCount());
        // A member gets no banner and no overlays, and the screen stays open.
        assertEquals(1, ((ViewGroup) main.findViewById(android.R.id.content)).getChildCount());
        assertFalse(main.isFinishing());
    }

    /**
     * Searches depth-first and returns the first TextView whose text matches exactly, or null.
     * Unlike VipTest.find, the group passed in is never tested itself.
     */
    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return child;
            if (child instanceof ViewGroup) {
                View found = findText((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
