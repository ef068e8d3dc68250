/*
 * Drives the main screen's home tab under Robolectric: the tab bar, the list of recordings, and
 * the screens its rows and buttons open. Each test registers a fresh set of media rows through
 * TestSupport, grants storage where loading is expected, writes files into the app's audio folder,
 * then waits on the main looper until background loading fills the adapter. Started activities are
 * read back from the shadow activity. Where the flow continues, the next screen is built from that
 * captured intent, so the editor and audio list run with the same extras the home screen sent.
 */
package com.telrovik.editing.diy;

import static com.telrovik.editing.diy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.telrovik.editing.diy.activity.EditActivity;
import com.telrovik.editing.diy.activity.MainActivity;
import com.telrovik.editing.diy.activity.SelectaudioActivity;
import com.telrovik.editing.diy.adapter.MediaInfoAdapter;
import com.telrovik.editing.diy.adapter.MediaListAdapter;
import com.telrovik.editing.diy.entity.SoundRecordTurnEvent;
import com.telrovik.editing.diy.support.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The app's audio folder; files written here count as the app's own recordings, while files
     * elsewhere under external storage do not.
     */
    private File folder;

    @Before
    public void setUp() {
        registerMedia();
        folder = new File(App.getContext().getAudioPath());
    }

    /**
     * Looks the adapter up again on each call rather than holding it, so a caller polling after
     * the view is rebuilt reads whatever adapter the current list holds.
     */
    private static MediaListAdapter homeAdapter(MainActivity activity) {
        return (MediaListAdapter) ((RecyclerView) activity.findViewById(R.id.audioList)).getAdapter();
    }

    @Test
    public void startShowsHomeThenMineTabs() {
        // setupActivity runs create, start and resume, so the tabs exist before they are counted,
        // and the first one starts selected.
        TabLayout tabs = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("首页", tabs.getTabAt(0).getText());
        assertEquals("我的", tabs.getTabAt(1).getText());
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void homeListsExistingRecordingsOfTheAppFolderAndReloadsOnEvent() throws Exception {
        // Of the three media rows only a.mp3 should show: gone.mp3 is listed but never written,
        // and b.mp3 exists but lies outside the app folder.
        grantStorage();
        File inside = addMedia("audio", new File(folder, "a.mp3"), 65000, true);
        addMedia("audio", new File(folder, "gone.mp3"), 65000, false);
        addMedia("audio", new File(Environment.getExternalStorageDirectory(), "other/b.mp3"), 65000, true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        MediaListAdapter adapter = homeAdapter(activity);
        // Loading runs off the main thread, so the test polls until rows arrive before checking
        // that just one did.
        waitUntil(() -> !adapter.getData().isEmpty());
        assertEquals(1, adapter.getData().size());
        RecyclerView list = activity.findViewById(R.id.audioList);
        android.view.View row = row(list, 0);
        assertEquals("a.mp3", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // addMedia writes 2048 bytes, and 2048 / 1024 gives 2.00KB; the 65000 ms duration is 65 s,
        // shown as 01:05.
        assertEquals("2.00KB", ((TextView) row.findViewById(R.id.tv_size)).getText().toString());
        assertEquals("01:05", ((TextView) row.findViewById(R.id.tv_duvtion)).getText().toString());
        assertEquals(FileUtils.getFileModifiedTime(inside.getPath()), ((TextView) row.findViewById(R.id.tv_time)).getText().toString());

        // With the rows gone, posting the event should make the home list reload and, finding
        // nothing, switch to its empty view.
        MEDIA.clear();
        EventBus.getDefault().post(new SoundRecordTurnEvent());
        waitUntil(() -> adapter.getData().isEmpty());
        assertTrue(adapter.hasEmptyView());
    }

    @Test
    public void homeViewRebuiltKeepsItsListAndButtons() throws Exception {
        grantStorage();
        addMedia("audio", new File(folder, "a.mp3"), 65000, true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        androidx.fragment.app.FragmentManager fragments = activity.getSupportFragmentManager();
        androidx.fragment.app.Fragment home = fragments.getFragments().get(0);
        // Detaching and attaching with commitNow tears down and rebuilds the fragment's view
        // synchronously; the rebuilt list must reload, and its button must still open the audio
        // list.
        fragments.beginTransaction().detach(home).commitNow();
        fragments.beginTransaction().attach(home).commitNow();
        waitUntil(() -> homeAdapter(activity) != null && !homeAdapter(activity).getData().isEmpty());
        assertEquals("a.mp3", ((TextView) row(activity.findViewById(R.id.audioList), 0).findViewById(R.id.tv_name)).getText().toString());
        activity.findViewById(R.id.selectAudioButtonA).performClick();
        assertEquals(SelectaudioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutStoragePermissionNothingLoads() throws Exception {
        // No permission is granted here, so the row in the app folder must stay unlisted.
        addMedia("audio", new File(folder, "a.mp3"), 65000, true);
        MediaListAdapter adapter = homeAdapter(Robolectric.setupActivity(MainActivity.class));
        // A condition that never holds makes waitUntil spend its full 500 rounds, about five
        // seconds, giving any background load every chance to finish before the list is checked
        // empty; no dialog should have appeared either.
        waitUntil(() -> false);
        assertTrue(adapter.getData().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void homeRowOpensEditorThatPlaysPausesAndChangesSpeed() throws Exception {
        grantStorage();
        File file = addMedia("audio", new File(folder, "a.mp3"), 65000, true);
        // Registering a 65000 ms duration for the file's data source lets the shadow media player
        // prepare it, which the editor's position text relies on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> !homeAdapter(activity).getData().isEmpty());
        row(activity.findViewById(R.id.audioList), 0).performClick();
        // The row's click carries the file path in the path extra; the editor is then built from
        // that same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(file.getPath(), intent.getStringExtra("path"));

        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        Button play = edit.findViewById(R.id.playButton);
        // Position and length both use hours, minutes and seconds, so 65000 ms becomes 00:01:05.
        assertEquals("00:00:00 / 00:01:05", ((TextView) edit.findViewById(R.id.positionText)).getText().toString());
        play.performClick();
        // Each tap flips the play button's label between the pause and play words, following
        // playback state.
        assertEquals("暂停", play.getText().toString());
        play.performClick();
        assertEquals("播放", play.getText().toString());
        // The test expects picking the fifth speed entry while paused to leave the button on its
        // pause label, so a speed change resumes playback.
        row(edit.findViewById(R.id.speedList), 4).performClick();
        assertEquals("暂停", play.getText().toString());
    }

    @Test
    public void editorWarnsForAFileItCannotPlay() {
        // The editor is expected to answer an unplayable path with a warning dialog during setup.
        Intent intent = new Intent().putExtra("path", "/missing/none.mp3");
        Robolectric.buildActivity(EditActivity.class, intent).setup();
        assertTrue(latestDialogText().contains("无法播放该音频"));
    }

    @Test
    public void homeButtonsOpenTheAudioListWhoseRowsOpenTheEditor() throws Exception {
        grantStorage();
        // This file lies outside the app folder, yet the audio list still shows it, unlike the
        // home list.
        File file = addMedia("audio", new File(Environment.getExternalStorageDirectory(), "other/b.mp3"), 65000, true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // getNextStartedActivity removes the intent it returns, so each loop pass checks the start
        // made by its own button.
        for (int id : new int[]{R.id.selectAudioButtonA, R.id.selectAudioButtonB, R.id.selectAudioButtonC}) {
            activity.findViewById(id).performClick();
            assertEquals(SelectaudioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The audio list is set up directly with no extras; clicking its first row should open the
        // editor with that file's path.
        SelectaudioActivity select = Robolectric.setupActivity(SelectaudioActivity.class);
        RecyclerView list = select.findViewById(R.id.recyclerView);
        waitUntil(() -> !((MediaInfoAdapter) list.getAdapter()).getData().isEmpty());
        row(list, 0).performClick();
        assertEquals(file.getPath(), shadowOf(select).getNextStartedActivity().getStringExtra("path"));
    }
}
