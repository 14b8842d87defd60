package com.lanlanix.pinyin.poetry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** What the tests share: the stand-in server on the app's server setting, and running the main looper. */
final class TestSupport {

    private TestSupport() {}

    /** The stand-in server on the port of the app's server_url setting (127.0.0.1:18080). */
    static StandInServer server() {
        return StandInServer.start(18080);
    }

    /**
     * Runs the main looper, its clock moving on 20 ms a turn, and lets the background HTTP calls it waits for finish,
     * until the condition holds.
     */
    static void until(BooleanSupplier condition) {
        // The limit is wall-clock time, not looper time, because the HTTP calls run on real
        // threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each turn moves the fake clock 20 ms, so looper time runs far ahead of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // idleFor only moves the fake clock. The sleep gives background threads real time
                // to post their answers.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity the given one started, created and shown as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        // This consumes the intent, so each started activity is built only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity started by " + from);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // The original intent is passed on, so its extras reach the new activity.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
