/*
 * Exercises the media picker screen for images, video and audio. setUp registers nine media rows,
 * three per kind, each backed by a real file named kind plus index in the external storage root.
 * Each test either grants all-files access or deliberately withholds it. It then opens the picker
 * with a parameter and an optional preselection, and taps grid rows and the top bar's confirm
 * text. Picks come back in the result intent as a list of MediaModel under the same key used to
 * send the parameter.
 */
package com.telrovik.editing.diy;

import static com.telrovik.editing.diy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.telrovik.editing.diy.activity.PickerMediaActivity;
import com.telrovik.editing.diy.entity.MediaModel;
import com.telrovik.editing.diy.entity.PickerMediaParameter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * Set by open, so each call replaces the screen the test works with.
     */
    private PickerMediaActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        registerMedia();
        File dir = Environment.getExternalStorageDirectory();
        for (String kind : new String[]{"images", "video", "audio"}) {
            // Files get names such as images0 or video2, which result checks match by suffix; each
            // row carries a 5000 ms duration.
            for (int i = 0; i < 3; i++) addMedia(kind, new File(dir, kind + i), 5000, true);
        }
    }

    private void open(PickerMediaParameter parameter, ArrayList<MediaModel> picked) {
        // The parameter and the preselected list go under separate extras; a null list means
        // nothing starts selected.
        Intent intent = new Intent().putExtra("PickerMediaOptions", parameter).putParcelableArrayListExtra("PickerMedia", picked);
        activity = Robolectric.buildActivity(PickerMediaActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.recyclerView);
        // Loading ends either with rows in the grid or with text in the empty view, so waiting on
        // either covers both outcomes.
        waitUntil(() -> grid.getAdapter().getItemCount() > 0 || !emptyText().isEmpty());
    }

    private void tap(int position) {
        row(grid, position).performClick();
    }

    private String emptyText() {
        return text(activity.findViewById(R.id.emptyView));
    }

    @Test
    public void picksOfEachTypeComeBackOnConfirm() {
        PickerMediaParameter[] types = {new PickerMediaParameter().picture(), new PickerMediaParameter().video(), new PickerMediaParameter().audio()};
        String[] titles = {"选择图片", "选择视频", "选择音频"};
        String[] kinds = {"images", "video", "audio"};
        for (int t = 0; t < 3; t++) {
            // Granted again on each pass, and each pass opens a fresh picker allowing up to three
            // picks.
            grant(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            open(types[t].max(3), null);
            assertEquals(titles[t], ((QMUITopBarLayout) activity.findViewById(R.id.topBar)).getTitleView().getText().toString());
            // Only the three rows of the requested kind appear out of nine, because the media
            // provider filters by the kind in the query URI.
            assertEquals(3, grid.getAdapter().getItemCount());
            tap(0);
            tap(2);
            activity.findViewById(R.id.top_bar_right_text).performClick();
            // Confirming returns result code 1000 and a list of the two tapped items, with the
            // first row's file first.
            assertEquals(1000, shadowOf(activity).getResultCode());
            ArrayList<MediaModel> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("PickerMediaOptions");
            assertEquals(2, result.size());
            assertTrue(result.get(0).getPath().endsWith(kinds[t] + "0"));
        }
    }

    @Test
    public void selectionKeepsWithinItsLimits() {
        grant(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // A default parameter lists images, as the expected images1 result shows, and allows one
        // pick here.
        open(new PickerMediaParameter().max(1), null);
        tap(0);
        // With a limit of one, the second tap replaces the first pick instead of being refused, so
        // only images1 comes back.
        tap(1);
        activity.findViewById(R.id.top_bar_right_text).performClick();
        ArrayList<MediaModel> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("PickerMediaOptions");
        assertTrue(result.size() == 1 && result.get(0).getPath().endsWith("images1"));

        MediaModel first = new MediaModel();
        first.setPath(new File(Environment.getExternalStorageDirectory(), "video0").getPath());
        ArrayList<MediaModel> picked = new ArrayList<>();
        picked.add(first);
        // video0 arrives preselected, so its row starts checked; min 3 is above max 2, so no
        // confirm in this setup can succeed.
        open(new PickerMediaParameter().video().min(3).max(2), picked);
        assertTrue(((CheckBox) row(grid, 0).findViewById(R.id.cb_item)).isChecked());
        tap(1);
        // The third pick would exceed max 2, so the picker warns and leaves row 2 unchecked.
        tap(2);
        assertTrue(latestDialogText().contains("最多2个视频"));
        assertFalse(((CheckBox) row(grid, 2).findViewById(R.id.cb_item)).isChecked());
        activity.findViewById(R.id.top_bar_right_text).performClick();
        // Two picks fall short of min 3, so confirm warns instead of returning.
        assertTrue(latestDialogText().contains("最少3个视频"));
        tap(0);
        // Tapping the two checked rows clears them, and confirming with none picked gives its own
        // prompt to choose a video.
        tap(1);
        activity.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(latestDialogText().contains("请选择视频"));
    }

    @Test
    public void refusedStorageOffersTheSettingsPageAndLoadsOnReturn() {
        // Without a grant the empty view offers the settings page; clicking its touchable parts
        // should start that page for a result with request code 1025.
        open(new PickerMediaParameter(), null);
        assertEquals("未授予访问存储权限，无法访问本地图片！去授权", emptyText());
        for (android.view.View v : activity.findViewById(R.id.emptyView).getTouchables()) v.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1025, settings.requestCode);
        grant(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // The result code is 0, yet because the permission is now held the picker shows loading
        // and then fills with the three images.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertTrue(((QMUIEmptyView) activity.findViewById(R.id.emptyView)).isLoading());
        waitUntil(() -> grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void noFilesOfTheTypeSaysNone() {
        // Clearing the rows after setUp leaves the files on disk, so the empty message shows that
        // the picker lists what the media query returns, not what the folder holds.
        MEDIA.clear();
        grant(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        open(new PickerMediaParameter().audio(), null);
        waitUntil(() -> emptyText().contains("暂无音频"));
        assertEquals("暂无音频", emptyText());
    }

    @Test
    public void parameterCrossesAParcel() {
        Parcel parcel = Parcel.obtain();
        new PickerMediaParameter().video().min(2).max(5).requestCode(7).writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 so createFromParcel reads from the start of what was
        // written.
        parcel.setDataPosition(0);
        PickerMediaParameter back = PickerMediaParameter.CREATOR.createFromParcel(parcel);
        // Type, min and max must survive the round trip unchanged.
        assertEquals(PickerMediaParameter.TYPE_VIDEO, back.getType());
        assertEquals(2, back.getMin());
        assertEquals(5, back.getMax());
    }
}
