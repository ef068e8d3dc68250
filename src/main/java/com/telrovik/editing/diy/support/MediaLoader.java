/*
 * Reads images, videos and audio from MediaStore's external tables, starting a new thread per
 * call. Rows that point at existing, non-empty files become MediaModel objects, and the list is
 * posted to the calling Activity's UI thread through Callback. flag is 0 for images, 2 for videos
 * and 1 for audio. If the query returns a null cursor, the callback is never invoked. Also offers
 * helpers to rescan a file, remove an audio row by path, and format millisecond durations as
 * mm:ss.
 */
package com.telrovik.editing.diy.support;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.telrovik.editing.diy.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MediaLoader {
    /**
     * Serves both as the selection arguments and, through its length, as the placeholder count in
     * buildMimeSelection, so a type added here widens the filter with no other change.
     */
    private static final String[] IMAGE_MIME_TYPES = new String[]{"image/jpeg", "image/png", "image/jpg", "image/bmp", "image/webp"};

    /**
     * Returns at once, without calling back, if either argument is null. The worker thread keeps a
     * reference to the Activity until the query finishes.
     */
    public static void loadImages(Activity context, Callback callback) {
        if (context == null || callback == null) return;
        new Thread(() -> {
            final ArrayList<MediaModel> arrayList = new ArrayList<>();
            Uri images_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] ims = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
            ContentResolver contentResolver = context.getContentResolver();
            String selection = buildMimeSelection(IMAGE_MIME_TYPES);
            // Selection and arguments line up one to one: five MIME types give five "=?"
            // placeholders.
            Cursor image_cursor = contentResolver.query(images_uri, ims, selection, IMAGE_MIME_TYPES, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            if (image_cursor != null) {
                // Rows come newest-modified first; rows with no path, whose file is missing or
                // whose length reads as 0 are dropped.
                while (image_cursor.moveToNext()) {
                    // "_data" is the value of MediaStore.Images.Media.DATA, the first projected
                    // column.
                    String image_path = image_cursor.getString(image_cursor.getColumnIndex("_data"));
                    if (image_path == null) continue;
                    File f = new File(image_path);
                    if (!f.exists()) continue;
                    // Opens each file to read its length, so the loop does disk work for every
                    // row.
                    long dataSize = FileUtils.getFileLength(f);
                    if (dataSize <= 0) {
                        continue;
                    }
                    MediaModel mediaModel = new MediaModel();
                    mediaModel.setPath(image_path);
                    mediaModel.setName(f.getName());
                    mediaModel.setSizeV(dataSize);
                    mediaModel.setSize(FileUtils.formatFileSize(dataSize));
                    mediaModel.setMimeType(image_cursor.getString(image_cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
                    mediaModel.setWidth(image_cursor.getInt(image_cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)));
                    mediaModel.setHeight(image_cursor.getInt(image_cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
                    mediaModel.setFlag(0);
                    arrayList.add(mediaModel);
                }
                image_cursor.close();
                // The list is built off the main thread and handed over through runOnUiThread, so
                // onLoaded always runs on the UI thread.
                context.runOnUiThread(() -> callback.onLoaded(arrayList));
            }
        }).start();

    }

    /**
     * Joins one "mime_type=?" per entry with " or ": for three types the loop runs twice, giving
     * mime_type=? or mime_type=? or mime_type=?. An empty array still yields one placeholder, so
     * callers need at least one entry.
     */
    private static String buildMimeSelection(String[] args) {
        StringBuilder stringBuilder = new StringBuilder(MediaStore.MediaColumns.MIME_TYPE);
        for (int i = 0; i < args.length - 1; i++) {
            stringBuilder.append("=? or ").append(MediaStore.MediaColumns.MIME_TYPE);
        }
        stringBuilder.append("=?");
        return stringBuilder.toString();
    }

    /**
     * Same flow as loadImages, but with no MIME filter, with the duration added, and with flag 2.
     */
    public static void loadVideos(Activity context, Callback callback) {
        if (context == null || callback == null) return;
        new Thread(() -> {
            final ArrayList<MediaModel> arrayList = new ArrayList<>();
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] ims = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT};
            ContentResolver contentResolver = context.getContentResolver();
            // An empty selection with no arguments matches every row of the video table.
            Cursor cursor = contentResolver.query(uri, ims, "", new String[]{}, MediaStore.Video.Media.DATE_MODIFIED + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    if (path == null) continue;
                    File f = new File(path);
                    if (!f.exists()) continue;
                    long dataSize = FileUtils.getFileLength(f);
                    if (dataSize <= 0) continue;
                    // DURATION is in milliseconds; rows without a positive value are dropped.
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    if (duration <= 0) continue;
                    String durationText = formatDuration(duration);
                    // Drops clips shorter than one second: 999 ms becomes 0 s and "00:00", while
                    // 1000 ms gives "00:01".
                    if (durationText.equals("00:00")) continue;
                    MediaModel mediaModel = new MediaModel();
                    mediaModel.setPath(path);
                    mediaModel.setName(f.getName());
                    mediaModel.setSizeV(dataSize);
                    mediaModel.setSize(FileUtils.formatFileSize(dataSize));
                    mediaModel.setDuration(duration, durationText);
                    mediaModel.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
                    mediaModel.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)));
                    mediaModel.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
                    mediaModel.setFlag(2);
                    arrayList.add(mediaModel);
                }
                cursor.close();
                context.runOnUiThread(() -> callback.onLoaded(arrayList));
            }
        }).start();

    }

    /**
     * Lists every audio row with the same filters as loadVideos but no width or height, tagging
     * items with flag 1.
     */
    public static void loadAudios(Activity context, Callback callback) {
        if (context == null || callback == null) return;
        new Thread(() -> {
            final ArrayList<MediaModel> arrayList = new ArrayList<>();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String selection = "";
            String[] selectionArgs = new String[0];
            String[] ims = new String[]{
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.MIME_TYPE};
            Cursor cursor = context.getContentResolver().query(uri, ims, selection, selectionArgs, MediaStore.Audio.Media.DATE_MODIFIED + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    if (path == null) continue;
                    File f = new File(path);
                    if (!f.exists()) continue;
                    long dataSize = FileUtils.getFileLength(f);
                    if (dataSize <= 0) continue;
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    if (duration <= 0) continue;
                    String durationText = formatDuration(duration);
                    if (durationText.equals("00:00")) continue;
                    MediaModel mediaModel = new MediaModel();
                    mediaModel.setPath(path);
                    mediaModel.setName(f.getName());
                    mediaModel.setSizeV(dataSize);
                    mediaModel.setSize(FileUtils.formatFileSize(dataSize));
                    mediaModel.setDuration(duration, durationText);
                    mediaModel.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));
                    mediaModel.setFlag(1);
                    arrayList.add(mediaModel);
                }
                cursor.close();
                context.runOnUiThread(() -> callback.onLoaded(arrayList));
            }
        }).start();

    }


    /**
     * Like loadAudios, but keeps only files whose direct parent directory equals folder.
     */
    public static void loadAudiosInFolder(Activity context, String folder, Callback callback) {
        if (context == null || callback == null) return;
        new Thread(() -> {
            final ArrayList<MediaModel> arrayList = new ArrayList<>();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String selection = "";
            String[] selectionArgs = new String[0];
            String[] ims = new String[]{
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.MIME_TYPE};
            Cursor cursor = context.getContentResolver().query(uri, ims, selection, selectionArgs, MediaStore.Audio.Media.DATE_MODIFIED + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    if (path == null) continue;
                    File f = new File(path);
                    if (!f.exists()) continue;

                    long dataSize = FileUtils.getFileLength(f);
                    if (dataSize <= 0) continue;
                    // The size check runs before this, so files outside folder are still opened
                    // once.
                    File parentFile = f.getParentFile();
                    if (parentFile == null) continue;
                    // Exact string comparison: "/sdcard/Music/" with a trailing slash never
                    // matches a parent path of "/sdcard/Music", and files in subfolders are
                    // excluded. A null folder excludes everything, giving an empty list.
                    if (!parentFile.getAbsolutePath().equals(folder)) continue;

                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    if (duration <= 0) continue;
                    String durationText = formatDuration(duration);
                    if (durationText.equals("00:00")) continue;
                    MediaModel mediaModel = new MediaModel();
                    mediaModel.setPath(path);
                    mediaModel.setName(f.getName());
                    mediaModel.setSizeV(dataSize);
                    mediaModel.setSize(FileUtils.formatFileSize(dataSize));
                    mediaModel.setDuration(duration, durationText);
                    mediaModel.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));
                    mediaModel.setFlag(1);
                    arrayList.add(mediaModel);
                }
                cursor.close();
                context.runOnUiThread(() -> callback.onLoaded(arrayList));
            }
        }).start();

    }

    /**
     * 通知MediaStore更新
     */
    public static void scanMediaFile(Context context, String filePath) {
        // Empty paths are ignored. Otherwise the scanner runs asynchronously and the listener
        // fires after it finishes.
        if (TextUtils.isEmpty(filePath)) return;
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, (path, uri) -> {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // uri is null if the scan failed, in which case the broadcast is sent with no data.
            mediaScanIntent.setData(uri);
            context.sendBroadcast(mediaScanIntent);
        });
    }

    public static void deleteAudioFile(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) return;
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Removes only rows of the external audio table whose _data equals filePath exactly.
        context.getContentResolver().delete(contentUri, "_data=?", new String[]{filePath});
    }

    /**
     * Converts milliseconds to mm:ss with no hours field: 125000 gives "02:05" and 3725000 gives
     * "62:05".
     */
    public static String formatDuration(long duration) {
        long seconds = duration / 1000;
        long minutes = seconds / 60;

        seconds = seconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    /**
     * Receives the loaded list on the UI thread. It is not called if the query cursor is null.
     */
    public interface Callback {
        void onLoaded(ArrayList<MediaModel> arrayList);
    }

}
