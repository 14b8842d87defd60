/*
 * Robolectric tests for the poem list on the second tab and for NurseryRhymeActivity's video
 * player on the third. Activities are reached as a user would reach them: build MainActivity,
 * click the tab's radio button, tap a list cell, then build NurseryRhymeActivity from the intent
 * MainActivity started. No decoder runs, so prepare() gives the video's duration and frame size to
 * the ShadowMediaPlayer, prepares a MediaPlayer at the view's path and calls the VideoView's
 * prepared listener. rotate() plays the platform's part in the same way for configuration changes.
 * After each switch of video, assertShowing() checks the title, the URL pattern, the visible
 * spinner and the reset progress.
 */
package com.lanlanix.pinyin.poetry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlanix.pinyin.poetry.activity.MainActivity;
import com.lanlanix.pinyin.poetry.activity.NurseryRhymeActivity;
import com.lanlanix.pinyin.poetry.data.NurseryRhymeData;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import standin.StandInServer;

/** Issue 5: the Tang poetry list (second tab) and the nursery-rhyme videos (third tab). */
@RunWith(RobolectricTestRunner.class)
public class PoetryAndRhymesTest {

    /**
     * Top-bar titles by category position 0 to 5, in the order the third tab lists them.
     */
    private static final String[] CATEGORIES = {"睡前音乐", "语言启蒙", "生活认知", "三字经", "安全教育", "轻松社交"};

    @Test
    public void tangPoetryTabListsTheShippedPoemsInTitleFont() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_main2).performClick();
        TestSupport.idleFor(100);
        JSONArray poems;
        try (InputStream in = main.getAssets().open("poetry/tang.json")) {
            // With the "\\A" delimiter, Scanner returns the whole stream as one token. An empty
            // asset would make next() throw NoSuchElementException.
            poems = new JSONArray(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
        }
        RecyclerView list = main.findViewById(R.id.recycler_poetry);
        // The adapter holds every poem in the asset, even though only the laid-out children are
        // compared below.
        assertEquals(poems.length(), list.getAdapter().getItemCount());
        assertTrue(list.getChildCount() > 0);
        // Child i is compared with poem i, which holds only while the list sits at its top, as it
        // does right after the tab opens.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.qfftv_item);
            assertEquals(poems.getJSONObject(i).getString("title"), title.getText().toString());
            assertEquals(App.getContext().getTitleFont(), title.getTypeface());
        }
    }

    @Test
    public void eachCategoryOpensItsVideosWithItsTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One MainActivity serves all six categories, and each new activity starts on video 0.
        for (int position = 0; position < CATEGORIES.length; position++) {
            NurseryRhymeActivity rhymes = open(main, position).get();
            assertEquals(position, rhymes.getIntent().getIntExtra("position", -1));
            assertEquals(CATEGORIES[position], ((QMUITopBarLayout) rhymes.findViewById(R.id.topBar)).getTitleView().getText().toString());
            assertShowing(rhymes, 0);
        }
    }

    @Test
    public void playerPreparesPlaysPausesStepsAndCompletes() throws Exception {
        ActivityController<NurseryRhymeActivity> controller = open(1);
        NurseryRhymeActivity rhymes = controller.get();
        VideoView videoView = rhymes.findViewById(R.id.video_view);
        // The server runs only for the HTTP check and is stopped in finally even if an assertion
        // fails.
        StandInServer server = TestSupport.server(); // the address it plays is served
        try {
            // Fetches the path the view plays and expects status 200, type video/mp4 and exactly
            // the bytes of stubs/standin/placeholder.mp4.
            HttpURLConnection http = (HttpURLConnection) new URL(video(rhymes).getVideoPath()).openConnection();
            assertEquals(200, http.getResponseCode());
            assertEquals("video/mp4", http.getContentType());
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/standin/placeholder.mp4")), http.getInputStream().readAllBytes());
        } finally {
            server.stop();
        }
        // 83000 ms sets the bar's max and ends as "01:23": 83 s is 1 min 23 s.
        MediaPlayer player = prepare(rhymes, 83000);
        SeekBar bar = rhymes.findViewById(R.id.sb_video);
        assertEquals(83000, bar.getMax());
        assertEquals("01:23", text(rhymes, R.id.tv_time2));
        assertEquals("00:00", text(rhymes, R.id.tv_time1));
        // Once prepared, the spinner hides and playback starts by itself, so the pause icon shows.
        assertEquals(View.GONE, rhymes.findViewById(R.id.pb_video).getVisibility());
        assertEquals(R.mipmap.ic_video_pause, icon(rhymes));
        assertTrue(videoView.isPlaying());

        // The play button toggles between playing and paused, and the icon swaps with each press.
        rhymes.findViewById(R.id.playButton).performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(R.mipmap.ic_video_play, icon(rhymes));
        rhymes.findViewById(R.id.playButton).performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(R.mipmap.ic_video_pause, icon(rhymes));
        // left while playing and back: the view prepares the video again, which stays paused where it was
        videoView.seekTo(42000);
        // The seek is idled so it lands before the lifecycle round trip.
        TestSupport.idleFor(100);
        // The full stop and restart, then a second prepare, checks that coming back neither
        // resumes playback nor loses the 42000 ms position.
        controller.pause().stop().restart().start().resume();
        prepare(rhymes, 83000);
        assertFalse(videoView.isPlaying());
        assertEquals(42000, videoView.getCurrentPosition());
        assertEquals(R.mipmap.ic_video_play, icon(rhymes));

        // previous from the first wraps to the last, next from the last wraps to the first
        rhymes.findViewById(R.id.prevButton).performClick();
        // Previous from 0 lands on 2, and next from 2 lands on 0, so index 2 is the last of this
        // category's three videos.
        assertShowing(rhymes, 2);
        rhymes.findViewById(R.id.nextButton).performClick();
        assertShowing(rhymes, 0);
        rhymes.findViewById(R.id.nextButton).performClick();
        assertShowing(rhymes, 1);
        // completion plays the next one
        prepare(rhymes, 60000);
        // The completion listener gets the player from the first prepare. The activity advances on
        // completion alone, from 1 to 2.
        shadowOf(videoView).getOnCompletionListener().onCompletion(player);
        assertShowing(rhymes, 2);
    }

    @Test
    public void seekBarSeeksOnlyWhenReleased() {
        NurseryRhymeActivity rhymes = open(0).get();
        VideoView videoView = rhymes.findViewById(R.id.video_view);
        prepare(rhymes, 100000);
        SeekBar bar = rhymes.findViewById(R.id.sb_video);
        // The press starts just inside the left padding and the move reaches half the width. The
        // 30000 to 70000 range allows for padding and the thumb on a 100000 ms bar.
        float y = bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        int dragged = bar.getProgress();
        assertTrue(dragged > 30000 && dragged < 70000);
        // The time label follows the drag: 50000 ms gives minutes 50000 / 60000 = 0 and seconds
        // 50000 / 1000 % 60 = 50, so "00:50".
        assertEquals(String.format("%02d:%02d", dragged / 60000, dragged / 1000 % 60), text(rhymes, R.id.tv_time1));
        TestSupport.idleFor(200); // the playing tick leaves the bar alone while it is held
        assertEquals(dragged, bar.getProgress());
        // While the bar is held, the video still sits at 0, so dragging alone never seeks.
        assertEquals(0, videoView.getCurrentPosition());
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        // Release seeks the video to the bar's progress.
        assertEquals(bar.getProgress(), videoView.getCurrentPosition());
        assertNotEquals(0, videoView.getCurrentPosition());
    }

    @Test
    public void titleOpensTheListAndPickingPlaysThatOne() {
        NurseryRhymeActivity rhymes = open(3).get();
        prepare(rhymes, 30000);
        rhymes.findViewById(R.id.tv_title).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Picking this title plays index 2 of category 3 and dismisses the list dialog.
        menuItem(dialog.getWindow().getDecorView(), "养不教").performClick();
        assertFalse(dialog.isShowing());
        assertShowing(rhymes, 2);
    }

    @Test
    public void tappingVideoTogglesLandscapeAndBackLeavesLandscapeFirst() {
        ActivityController<NurseryRhymeActivity> controller = open(4);
        NurseryRhymeActivity rhymes = controller.get();
        prepare(rhymes, 30000);
        View frame = rhymes.findViewById(R.id.qfl_video);
        int portraitWidth = frame.getLayoutParams().width, portraitHeight = frame.getLayoutParams().height;
        // With a portrait width of 1080, the height is 1080 * 720 / 1280 = 607 after integer
        // division.
        assertEquals(portraitWidth * 720 / 1280, portraitHeight); // fitted to the video's 16:9
        rhymes.findViewById(R.id.nextButton).performClick(); // a 4:3 one, then 16:9 again: fitted to the same space
        prepare(rhymes, 30000, 640, 480);
        rhymes.findViewById(R.id.nextButton).performClick();
        prepare(rhymes, 30000, 1280, 720);
        // After a 640x480 video and back at 1280x720, the frame returns to exactly the first size,
        // so the fit is taken from the space, not from the previous frame's size.
        assertEquals(portraitWidth, frame.getLayoutParams().width);
        assertEquals(portraitHeight, frame.getLayoutParams().height);
        // Tapping the frame only requests the orientation; rotate() then delivers the change that
        // resizes the frame.
        frame.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, rhymes.getRequestedOrientation());
        rotate(controller, "land");
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
        // In landscape the frame spans the screen width, has no top margin and the window sets
        // FLAG_FULLSCREEN.
        assertEquals(QMUIDisplayHelper.getScreenWidth(rhymes), params.width);
        assertEquals(0, params.topMargin);
        assertTrue((rhymes.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        frame.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, rhymes.getRequestedOrientation());
        rotate(controller, "port");
        // Back in portrait the frame regains its fitted size and the fullscreen flag is cleared.
        assertEquals(portraitWidth, frame.getLayoutParams().width);
        assertEquals(portraitHeight, frame.getLayoutParams().height);
        assertTrue((rhymes.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);

        frame.performClick();
        rotate(controller, "land");
        // Back while in landscape only requests portrait; a second back, once in portrait,
        // finishes the activity.
        rhymes.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, rhymes.getRequestedOrientation());
        assertFalse(rhymes.isFinishing());
        rotate(controller, "port");
        rhymes.onBackPressed();
        assertTrue(rhymes.isFinishing());
    }

    /** The category's activity as the third tab starts it. */
    private static ActivityController<NurseryRhymeActivity> open(int position) {
        // Builds a fresh MainActivity on each call.
        return open(Robolectric.buildActivity(MainActivity.class).setup().get(), position);
    }

    private static ActivityController<NurseryRhymeActivity> open(MainActivity main, int position) {
        // rb_main3 opens the third tab. The tapped cell's started intent carries the "position"
        // extra that the category activity reads.
        main.findViewById(R.id.rb_main3).performClick();
        TestSupport.idleFor(100);
        tap(main.findViewById(R.id.recycler_nursery_rhyme), position);
        ActivityController<NurseryRhymeActivity> controller = Robolectric.buildActivity(NurseryRhymeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        TestSupport.idleFor(100);
        return controller;
    }

    /** The platform's part: the decoder has the current video ready (its duration given) and tells the view's listener. */
    private static MediaPlayer prepare(NurseryRhymeActivity rhymes, int duration) {
        // The default frame size of 1280x720 is the 16:9 case.
        return prepare(rhymes, duration, 1280, 720);
    }

    private static MediaPlayer prepare(NurseryRhymeActivity rhymes, int duration, int width, int height) {
        ShadowVideoView view = video(rhymes);
        // Registers the duration with no preparation delay for this path, so the shadow player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(view.getVideoPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(view.getVideoPath());
            player.prepare();
            // Writes the shadow's private fields by name, so getVideoWidth and getVideoHeight
            // report the given size to the activity.
            ReflectionHelpers.setField(shadowOf(player), "videoWidth", width); // the decoder's frame size
            ReflectionHelpers.setField(shadowOf(player), "videoHeight", height);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Calls the listener the VideoView holds, which reaches the activity as if the platform
        // had finished preparing.
        view.getOnPreparedListener().onPrepared(player);
        TestSupport.idleFor(100);
        return player;
    }

    /** The platform's part of a rotation: the new configuration reaches the activity, which handles it itself. */
    private static void rotate(ActivityController<NurseryRhymeActivity> controller, String orientation) {
        // A leading "+" adds the qualifier to the current set instead of replacing them all.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        // The tests keep using views found before this call, which works only while the same
        // activity instance survives the change.
        controller.configurationChange(config);
        TestSupport.idleFor(50);
    }

    private static void assertShowing(NurseryRhymeActivity rhymes, int index) {
        int category = rhymes.getIntent().getIntExtra("position", 0);
        // Expects a category's video at index i to play from server_url + "video/" + category +
        // "/" + (i + 1) + ".mp4"; category 1, index 0 gives .../video/1/1.mp4.
        String title = NurseryRhymeData.getVideos(category).get(index).getTitle();
        assertEquals(title, text(rhymes, R.id.tv_title));
        assertEquals(rhymes.getString(R.string.server_url) + "video/" + category + "/" + (index + 1) + ".mp4",
                video(rhymes).getVideoPath());
        // Right after a switch and before any prepare, the spinner shows and the bar is back at 0.
        assertEquals(View.VISIBLE, rhymes.findViewById(R.id.pb_video).getVisibility());
        assertEquals(0, ((SeekBar) rhymes.findViewById(R.id.sb_video)).getProgress());
    }

    private static ShadowVideoView video(NurseryRhymeActivity rhymes) {
        return shadowOf((VideoView) rhymes.findViewById(R.id.video_view));
    }

    private static String text(NurseryRhymeActivity rhymes, int id) {
        return ((TextView) rhymes.findViewById(id)).getText().toString();
    }

    private static int icon(NurseryRhymeActivity rhymes) {
        // Identifies the icon by the resource id its drawable was created from.
        return shadowOf(((ImageView) rhymes.findViewById(R.id.playButton)).getDrawable()).getCreatedFromResId();
    }

    /** Scrolls to a category and taps it, as a user would. */
    private static void tap(RecyclerView grid, int position) {
        // Scrolls first so the cell is laid out; otherwise findViewHolderForAdapterPosition
        // returns null.
        grid.scrollToPosition(position);
        TestSupport.idleFor(50);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The dialog's menu item showing the title. */
    private static View menuItem(View view, String title) {
        // From the matching TextView it climbs to the enclosing QMUIDialogMenuItemView, so the
        // click goes to the menu item itself.
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            while (!(view instanceof QMUIDialogMenuItemView)) view = (View) view.getParent();
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = menuItem(((ViewGroup) view).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }
}
