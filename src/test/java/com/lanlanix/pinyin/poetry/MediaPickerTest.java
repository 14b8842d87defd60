/*
 * Robolectric tests for PickerMediaActivity and for how the main screen handles all-files storage
 * access. The nested provider is registered under MediaStore.AUTHORITY before each test, so rows
 * that add() inserts through the ContentResolver land in one in-memory SQLite table per media
 * type, and the picker reads them back from there. Each test opens the picker with open(type, max,
 * min) and waits until the grid's adapter holds the expected count. It then drives cells through
 * tap() and reads the result through checked(), cell(), texts() and tipShown(). storageAccess()
 * sets the app-op before the activity is built, so the first load already sees that mode.
 */
package com.lanlanix.pinyin.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanlanix.pinyin.poetry.activity.MainActivity;
import com.lanlanix.pinyin.poetry.activity.PickerMediaActivity;
import com.lanlanix.pinyin.poetry.entity.MediaModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Issue 9: the media picker and the storage (all-files) access it and the main screen ask for. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    /**
     * Test-only stand-in for the "media" authority: Robolectric's own FakeMediaProvider answers every type's URI with all
     * files and stamps date_added itself, so the run registers this one, keeping the rows the test inserts (path,
     * duration, date added) per media type.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Created in onCreate with a null path, which SQLiteDatabase.create takes as an in-memory
         * database, so the rows live only as long as this provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "audio", "video"}) {
                // The columns are the ones add() fills. _data is MediaColumns.DATA, and duration
                // stays NULL for images. _id is an INTEGER PRIMARY KEY, so SQLite numbers rows 1,
                // 2, 3 in insert order.
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, duration INTEGER, date_added INTEGER)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and sort order pass straight to SQLite, so whatever ordering
            // the picker requests is applied here; the newest-first check in the first test rests
            // on this.
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row id from db.insert is appended to the URI: the first video becomes
            // .../video/media/1. db.insert returns -1 on failure, so the URI would end in -1.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(uri.getPathSegments().get(1), null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * delete and update change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;

    @Before
    public void mediaStore() {
        app = RuntimeEnvironment.getApplication();
        // This must run before any picker is opened, because the picker's queries go through the
        // resolver to whichever provider holds this authority.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void picksVideosNewestFirstAndReturnsThem() {
        // The dates are 100, 300 and 200, so newest first gives new, mid, old. The durations in
        // milliseconds become "00:05" for 5000, "10:00" for 600000 and "01:05" for 65000.
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/old.mp4", 65000, 100);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/new.mp4", 5000, 300);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/mid.mp4", 600000, 200);
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/x.png", null, 400); // other types stay out
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/x.mp3", 1000, 500);
        // Type 2 asks for videos, and each item's flag echoes it. Max 2 and min 1 let the two
        // picks below be confirmed.
        PickerMediaActivity picker = open(2, 2, 1);
        RecyclerView grid = picker.findViewById(R.id.recycler_picker_media);
        // Loading does not finish during setup, so the test polls for three rows, then idles so
        // the cells bind before cell() looks up their holders.
        TestSupport.until(() -> grid.getAdapter().getItemCount() == 3);
        TestSupport.idleFor(100);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // texts() joins only shown TextViews, so once items exist the empty view's "暂无" text must
        // be hidden.
        assertFalse(texts(picker.findViewById(R.id.empty_view)).contains("暂无"));
        String[] paths = {"/sdcard/Movies/new.mp4", "/sdcard/Movies/mid.mp4", "/sdcard/Movies/old.mp4"};
        String[] times = {"00:05", "10:00", "01:05"};
        for (int i = 0; i < 3; i++) {
            MediaModel item = adapter(grid).getItem(i);
            assertEquals(paths[i], item.getPath());
            assertEquals(2, item.getFlag());
            assertEquals(times[i], ((TextView) cell(grid, i).findViewById(R.id.tv_item)).getText().toString());
        }
        // A second tap on the same cell unchecks it, so picking acts as a toggle.
        tap(grid, 0);
        assertTrue(checked(grid, 0));
        tap(grid, 0);
        assertFalse(checked(grid, 0));
        // Cell 2 is tapped before cell 0, and the result lists old.mp4 before new.mp4, so the
        // returned order follows tap order, not grid order.
        tap(grid, 2);
        tap(grid, 0);
        // With two picked, within max 2 and at least min 1, confirming sets RESULT_OK, puts the
        // list under "pickerMedia" and finishes the picker.
        picker.findViewById(R.id.top_bar_right_text).performClick();
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        List<?> picked = (List<?>) shadow.getResultIntent().getSerializableExtra("pickerMedia");
        assertEquals(2, picked.size());
        assertEquals(paths[2], ((MediaModel) picked.get(0)).getPath());
        assertEquals(paths[0], ((MediaModel) picked.get(1)).getPath());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void singlePickReplacesAndPastMaxIsTold() {
        // Three images with dates 0, 1 and 2 and a null duration.
        for (int i = 0; i < 3; i++) add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/" + i + ".png", null, i);
        PickerMediaActivity single = open(1, 1, 1);
        RecyclerView grid = single.findViewById(R.id.recycler_picker_media);
        TestSupport.until(() -> grid.getAdapter().getItemCount() == 3);
        TestSupport.idleFor(100);
        // Image cells hide the duration label that video and audio cells fill.
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.tv_item).getVisibility());
        // With max 1, a second pick moves the check to the new cell instead of being refused.
        tap(grid, 0);
        tap(grid, 1);
        assertFalse(checked(grid, 0));
        assertTrue(checked(grid, 1));

        // With max 2, the third tap is refused and a tip dialog names the limit, here "最多2张图片".
        PickerMediaActivity two = open(1, 2, 1);
        RecyclerView grid2 = two.findViewById(R.id.recycler_picker_media);
        TestSupport.until(() -> grid2.getAdapter().getItemCount() == 3);
        TestSupport.idleFor(100);
        tap(grid2, 0);
        tap(grid2, 1);
        tap(grid2, 2);
        assertFalse(checked(grid2, 2));
        assertTrue(tipShown("最多2张图片"));
    }

    @Test
    public void confirmNeedsAPickAndTheMinimum() {
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/a.mp3", 125000, 1);
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/b.mp3", 3000, 2);
        // Type 3 yields audio items with flag 1. Newest first puts b.mp3 (date 2) at index 0 and
        // a.mp3 at index 1, whose 125000 ms is 125 s, shown as "02:05".
        PickerMediaActivity picker = open(3, 2, 2);
        RecyclerView grid = picker.findViewById(R.id.recycler_picker_media);
        TestSupport.until(() -> grid.getAdapter().getItemCount() == 2);
        TestSupport.idleFor(100);
        assertEquals(1, adapter(grid).getItem(1).getFlag());
        assertEquals("02:05", adapter(grid).getItem(1).getDuration());
        // Confirming with nothing picked shows "请选择音频". After one pick, min 2 still blocks with
        // "最少2个音频", and the picker stays open in both cases.
        picker.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(tipShown("请选择音频"));
        tap(grid, 0);
        picker.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(tipShown("最少2个音频"));
        assertFalse(picker.isFinishing());
    }

    @Test
    public void emptyStoreSaysNone() {
        PickerMediaActivity picker = open(1, 9, 1);
        // The pipes that texts() adds around each TextView make this match one whole label, not a
        // fragment of a longer one.
        TestSupport.until(() -> texts(picker.findViewById(R.id.empty_view)).contains("|暂无图片|"));
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.recycler_picker_media)).getAdapter().getItemCount());
    }

    @Test
    public void deniedShowsGrantWhichOpensSettingsAndReturnLoads() {
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/a.png", null, 1);
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/a.mp3", 1000, 2);
        // The image row is present, but with access ignored nothing may load; the audio row is
        // there for the reload after the grant.
        storageAccess(AppOpsManager.MODE_IGNORED);
        PickerMediaActivity picker = open(4, 1, 1); // any type but 1 and 2 is audio
        TestSupport.idleFor(100);
        View empty = picker.findViewById(R.id.empty_view);
        assertTrue(texts(empty).contains("|未授予访问存储权限，无法访问本地音频！|"));
        RecyclerView grid = picker.findViewById(R.id.recycler_picker_media);
        assertEquals(0, grid.getAdapter().getItemCount());
        // The grant button starts the all-files-access settings page for a result, with request
        // code 1025 and the data "package:" plus the app's package name.
        find(empty, "去授权").performClick();
        ShadowActivity.IntentForResult settings = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(1025, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());

        // The result comes back as RESULT_CANCELED, yet the picker reloads. It checks access again
        // on return, whatever the code, and this time finds only the audio row.
        storageAccess(AppOpsManager.MODE_ALLOWED); // the user grants it on the settings page
        shadowOf(picker).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        TestSupport.until(() -> grid.getAdapter().getItemCount() == 1);
        TestSupport.idleFor(100);
        assertEquals("/sdcard/Music/a.mp3", adapter(grid).getItem(0).getPath());
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void mainScreenAsksStorageAccessAndGoesOnEitherWay() {
        // Both modes run in one test, each with a freshly built MainActivity, so the screen must
        // go on whether or not access is granted.
        for (int mode : new int[]{AppOpsManager.MODE_ALLOWED, AppOpsManager.MODE_IGNORED}) {
            storageAccess(mode);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestSupport.idleFor(100);
            ViewGroup content = main.findViewById(android.R.id.content);
            int interstitials = 0;
            for (int i = 0; i < content.getChildCount(); i++) {
                // Counts the children of the content root whose layout width is 600; exactly one
                // must exist in either mode.
                if (content.getChildAt(i).getLayoutParams().width == 600) interstitials++; // the interstitial's slot size
            }
            assertEquals(1, interstitials);
        }
    }

    /**
     * duration is an Integer so images can pass null, which ContentValues stores as SQL NULL.
     */
    private void add(Uri uri, String path, Integer duration, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DURATION, duration);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        app.getContentResolver().insert(uri, values);
    }

    private void storageAccess(int mode) {
        // Sets the MANAGE_EXTERNAL_STORAGE op on Robolectric's AppOpsManager shadow for this app's
        // uid and package, which is the check the picker and main screen make.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private PickerMediaActivity open(int type, int max, int min) {
        // The picker reads "type", "max" and "min" as int extras.
        Intent intent = new Intent(app, PickerMediaActivity.class).putExtra("type", type).putExtra("max", max).putExtra("min", min);
        return Robolectric.buildActivity(PickerMediaActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static BaseQuickAdapter<MediaModel, ?> adapter(RecyclerView grid) {
        // The cast is unchecked. If the grid's adapter is not a BaseQuickAdapter of MediaModel, it
        // fails with a ClassCastException only when an item is read.
        return (BaseQuickAdapter<MediaModel, ?>) grid.getAdapter();
    }

    private static View cell(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for positions not laid out, so callers
        // idle first; otherwise this throws a NullPointerException.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView grid, int position) {
        cell(grid, position).performClick();
        // The idle lets anything the click handler posts run before the checkbox state or dialog
        // is read.
        TestSupport.idleFor(50);
    }

    private static boolean checked(RecyclerView grid, int position) {
        return ((CheckBox) cell(grid, position).findViewById(R.id.cb_item)).isChecked();
    }

    private static boolean tipShown(String text) {
        // Reads the most recent dialog. If none was ever shown, getLatestDialog returns null and
        // this throws.
        return ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("|" + text + "|");
    }

    private static String texts(View view) {
        // Walks the tree depth-first and wraps each shown TextView's text in pipes. A group
        // holding labels "A" and "B" gives "|" + "|A|" + "|B|" = "||A||B|", so contains("|A|")
        // matches whole labels only.
        StringBuilder out = new StringBuilder("|");
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static View find(View view, String text) {
        // Returns the first TextView, depth-first, whose text equals the given string exactly,
        // visible or not, or null if there is none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
