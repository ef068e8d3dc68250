/*
 * Tests the recording screen LyActivity with a ShadowAudioRecord source that feeds a synthetic
 * tone, so saved files hold real encoded audio. The test object subscribes itself on the default
 * EventBus to count save events. Each test builds and resumes the activity in setUp before tapping
 * the record and save buttons. assertSaved gathers every check a successful save must pass: one
 * mp3 in the app's audio folder, a media scan, a toast, one event and the screen finishing.
 */
package com.telrovik.editing.diy;

import static com.telrovik.editing.diy.TestSupport.grant;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ImageButton;

import com.telrovik.editing.diy.activity.LyActivity;
import com.telrovik.editing.diy.entity.SoundRecordTurnEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    /**
     * Counts SoundRecordTurnEvent posts received through onSaved; registration happens in setUp,
     * before the activity is built.
     */
    private int events;
    private ActivityController<LyActivity> controller;
    private LyActivity activity;

    @Subscribe
    public void onSaved(SoundRecordTurnEvent event) {
        events++;
    }

    @Before
    public void setUp() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Every read fills the whole request with a sine wave of amplitude 8000 and a
                // period of about 63 samples, and returns the full size so the recorder never sees
                // a short read.
                for (int i = 0; i < size; i++) data[offset + i] = (short) (8000 * Math.sin(i / 10.0));
                return size;
            }
        });
        EventBus.getDefault().register(this);
        controller = Robolectric.buildActivity(LyActivity.class).setup();
        activity = controller.get();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private int icon() {
        // Reads which drawable resource the record button shows, so pause and resume states can be
        // told apart.
        return shadowOf(((ImageButton) activity.findViewById(R.id.recordButton)).getDrawable()).getCreatedFromResId();
    }

    private File[] recordings() {
        File[] files = new File(App.getContext().getAudioPath()).listFiles();
        // listFiles gives null when the folder does not exist, which counts as no recordings.
        return files == null ? new File[0] : files;
    }

    private void assertSaved() throws Exception {
        File[] files = recordings();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mp3"));
        byte[] mp3 = Files.readAllBytes(files[0].toPath());
        // Beyond 1000 bytes, the first 11 bits must all be set, the frame sync that starts an MPEG
        // audio frame.
        assertTrue(mp3.length > 1000 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getPath()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordPauseResumeAndSave() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        tap(R.id.recordButton);
        // The sleep gives the recording thread time to read and encode samples before the next
        // tap.
        Thread.sleep(200);
        tap(R.id.recordButton);
        // The second tap pauses and shows the start icon; the third resumes and shows the stop
        // icon.
        assertEquals(R.mipmap.ic_start, icon());
        tap(R.id.recordButton);
        assertEquals(R.mipmap.ic_stop, icon());
        tap(R.id.saveButton);
        assertSaved();
    }

    @Test
    public void leavingTheScreenWhileRecordingSaves() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        tap(R.id.recordButton);
        Thread.sleep(200);
        // Pausing the activity mid-recording is expected to save the file just as the save button
        // does.
        controller.pause();
        assertSaved();
    }

    @Test
    public void savingBeforeRecordingOrWithoutPermissionSaysNotStarted() {
        // No permission is granted in this test, so a record tap cannot start, and saving still
        // reports that recording has not begun.
        tap(R.id.saveButton);
        assertEquals("您还未开始录音", ShadowToast.getTextOfLatestToast());
        tap(R.id.recordButton);
        tap(R.id.saveButton);
        assertEquals("您还未开始录音", ShadowToast.getTextOfLatestToast());
        assertEquals(0, recordings().length);
        assertEquals(0, events);
    }

    @Test
    public void aRecorderThatCannotStartRemovesThePartialFile() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        File folder = new File(App.getContext().getAudioPath());
        // A plain file is made where the audio folder should be, so recording fails to start with
        // an error toast; that file must still be a file afterwards.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        tap(R.id.recordButton);
        assertEquals("录音出现异常", ShadowToast.getTextOfLatestToast());
        tap(R.id.saveButton);
        assertEquals("您还未开始录音", ShadowToast.getTextOfLatestToast());
        assertTrue(folder.isFile());
    }
}
