/*
 * Holds helpers shared by the Robolectric tests. MEDIA holds the rows that MediaProvider answers
 * queries from. registerMedia empties it and registers the provider, and addMedia writes a file
 * and adds its row, so registerMedia has to run before addMedia and before any screen queries.
 * grant hands permissions to the application, and waitUntil pumps the main looper while background
 * threads finish. row, latestDialogText and text read back what the screens show.
 */
package com.telrovik.editing.diy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared test helpers: a MediaStore stand-in, permission grants and waiting for background work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Rows served for the "media" authority: kind (audio, images, video), path, duration. */
    public static final List<Object[]> MEDIA = new ArrayList<>();

    /**
     * A content provider serving MEDIA; registered under the media authority that MediaStore URIs
     * use, it receives the app's media queries.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : MEDIA) {
                // A row is served only when its kind is one of the URI's path segments, so a query
                // whose path contains audio sees only audio rows.
                if (!uri.getPathSegments().contains(row[0])) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case "_data": values[i] = row[1]; break;
                        case "duration": values[i] = row[2]; break;
                        // images rows report image/png; other kinds report the kind plus /mpeg,
                        // such as video/mpeg.
                        case "mime_type": values[i] = row[0].equals("images") ? "image/png" : row[0] + "/mpeg"; break;
                        // Any other requested column reads 100, for example a size or id column.
                        default: values[i] = 100;
                    }
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static void registerMedia() {
        MEDIA.clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
    }

    /** Writes a small file and lists it in the MediaStore stand-in (missing when write is false). */
    public static File addMedia(String kind, File file, long duration, boolean write) throws IOException {
        // When write is false only the row is added, which gives a listed file that is absent from
        // disk.
        if (write) {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // 2048 zero bytes, so the file's size formats as 2.00KB.
                out.write(new byte[2048]);
            }
        }
        MEDIA.add(new Object[]{kind, file.getAbsolutePath(), duration});
        return file;
    }

    public static void grant(String... permissions) {
        // Grants apply to the whole application, so screens built afterwards see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    public static void grantStorage() {
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds, letting background threads post back. */
    public static void waitUntil(BooleanSupplier condition) {
        // At most 500 rounds of idling plus a 10 ms sleep, roughly five seconds; it never fails on
        // timeout, so callers assert after it returns.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs any posted work even when the condition already held at the first
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs WeChat on the host device, signed with the certificate the WeChat SDK checks for. */
    public static void installWechat() throws Exception {
        java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature((String) cert.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** Lays the list out and gives the row view at that position. */
    public static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        // Measuring at exactly 1080 by 4000 pixels and laying out makes the list create view
        // holders for the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The words of the latest dialog (the screens' timed tips and warnings). */
    public static String latestDialogText() {
        // Reads the dialog's whole window, since its words may sit in any of its views.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    public static String text(View view) {
        // Text views give their text; groups concatenate their children's text depth first with no
        // separators, and any other view gives an empty string.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
