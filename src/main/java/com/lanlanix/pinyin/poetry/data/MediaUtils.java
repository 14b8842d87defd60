/*
 * Lists images, audio or video from the device media store on a background thread and delivers the
 * list on the UI thread. The three public loaders differ only in content URI and in a flag (0
 * image, 1 audio, 2 video). That flag picks the projection and is stored in each MediaModel.
 */
package com.lanlanix.pinyin.poetry.data;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanlanix.pinyin.poetry.entity.MediaModel;

import java.util.ArrayList;

/**
 * 读取系统媒体库，最新的在前
 */
public class MediaUtils {

    /**
     * Called once per load, on the main thread. The list is empty when the query finds nothing.
     */
    public interface MediaLoadCallback {
        void onLoaded(ArrayList<MediaModel> list);
    }

    public static void loadImages(Activity activity, MediaLoadCallback callback) {
        load(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0, callback);
    }

    public static void loadAudios(Activity activity, MediaLoadCallback callback) {
        load(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1, callback);
    }

    public static void loadVideos(Activity activity, MediaLoadCallback callback) {
        load(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2, callback);
    }

    /**
     * Queries off the main thread and hands the list to the callback on it; images carry no
     * duration.
     */
    private static void load(Activity activity, Uri uri, int flag, MediaLoadCallback callback) {
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            // Column 0 is always the file path. Column 1, the duration, exists only for audio and
            // video.
            String[] projection = flag == 0 ? new String[]{MediaStore.MediaColumns.DATA}
                    : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DURATION};
            try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                // A null cursor ends the loop at once and yields an empty list.
                while (cursor != null && cursor.moveToNext()) {
                    // The duration is read as milliseconds; for example, 83000 becomes "01:23".
                    // Images get null.
                    String duration = flag == 0 ? null : TimeFormatKt.formatTime(cursor.getInt(1));
                    list.add(new MediaModel(flag, cursor.getString(0), duration));
                }
            }
            // Posted back to the UI thread so the callback can touch views.
            activity.runOnUiThread(() -> callback.onLoaded(list));
        }).start();
    }
}
