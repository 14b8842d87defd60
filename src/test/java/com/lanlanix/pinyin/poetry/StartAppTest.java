/*
 * Boots the app from its manifest launch intent with native graphics on a 360x640dp xxhdpi screen,
 * and waits for the splash and then for the launcher to start the next activity. The main screen's
 * tabs are switched and checked against the pager. Overlays with a "关闭" label are closed, and the
 * drawn window is saved as a PNG. The server starts first and is stopped in finally, however the
 * test ends.
 */
package com.lanlanix.pinyin.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanlanix.pinyin.poetry.activity.LauncherActivity;
import com.lanlanix.pinyin.poetry.activity.MainActivity;
import com.lanlanix.pinyin.poetry.activity.MineActivity;
import com.qmuiteam.qmui.widget.QMUIViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.StandInServer;

/**
 * The start: the host's part of launching the app (`mvn -B -ntp test -Dtest=StartAppTest`). Starts the stand-in server,
 * launches the manifest's launcher with the real App, lets its own flow run to the main screen, switches the tabs and
 * writes the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartAppTest {

    @Test
    public void startsToMainScreen() throws Exception {
        StandInServer server = TestSupport.server();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launch intent resolved from the manifest must name LauncherActivity.
            assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
            // Two polls in order: first the splash container becomes visible, then the launcher
            // starts another activity.
            TestSupport.until(() -> splashShown(launcher));
            TestSupport.until(() -> shadowOf(launcher).peekNextStartedActivity() != null); // the splash ad's time-over
            MainActivity main = TestSupport.next(launcher);
            assertTrue(launcher.isFinishing());

            QMUIViewPager pager = main.findViewById(ViewIds.pager);
            RadioGroup tabs = main.findViewById(ViewIds.rg_main);
            // Checking each radio button must move the pager: rb_main2 to page 1, rb_main3 to 2,
            // rb_main1 back to 0.
            tabs.check(R.id.rb_main2);
            assertEquals(1, pager.getCurrentItem());
            tabs.check(R.id.rb_main3);
            assertEquals(2, pager.getCurrentItem());
            tabs.check(R.id.rb_main1);
            assertEquals(0, pager.getCurrentItem());
            TestSupport.idleFor(100);
            closeAds(main.getWindow().getDecorView()); // as a user would, the ads over the main screen are closed
            TestSupport.idleFor(100);
            screenshot(main, new File("target/start.png"));

            main.findViewById(ViewIds.btn_mine).performClick();
            // The mine button starts MineActivity.
            assertEquals(MineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    private static boolean splashShown(LauncherActivity launcher) {
        View splash = launcher.findViewById(R.id.splash_container);
        return splash.getVisibility() == View.VISIBLE;
    }

    private static void closeAds(View view) {
        if (view instanceof TextView && "关闭".contentEquals(((TextView) view).getText())) view.performClick();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited from last to first. If a click removes a view, the indices of
            // the children not yet visited stay valid, and views drawn on top are closed first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) closeAds(group.getChildAt(i));
        }
    }

    private static void screenshot(MainActivity main, File file) throws Exception {
        View root = main.getWindow().getDecorView();
        // The decor view must be laid out with a nonzero size; createBitmap throws
        // IllegalArgumentException for zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect. compress returns false on
            // failure, and the target directory must already exist for the stream to open.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
