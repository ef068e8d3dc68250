/*
 * Tests the Mine tab's entries: the feedback, about, privacy and agreement screens. Each test
 * starts a SignInServer in setUp and stops it in tearDown, so feedback submissions can be read
 * back from server.feedbacks; the network-error test stops it early. Buttons are clicked on the
 * main screen, and the captured intent is used to build the target activity.
 */
package com.telrovik.editing.diy;

import static com.telrovik.editing.diy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telrovik.editing.diy.activity.AboutUsActivity;
import com.telrovik.editing.diy.activity.FeedbackActivity;
import com.telrovik.editing.diy.activity.MainActivity;
import com.telrovik.editing.diy.activity.PrivacyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private SignInServer server;

    @Before
    public void setUp() {
        server = SignInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks the button and pops the intent it started; because each call removes that intent, two
     * calls in a row each see their own start.
     */
    private static Intent open(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void feedbackReachesTheServerAndAnEmptyTextWarns() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent intent = open(main, R.id.feedbackButton);
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        feedback.findViewById(R.id.submitButton).performClick();
        // An empty submit is refused with a dialog before anything is sent.
        assertTrue(latestDialogText().contains("请输入反馈内容"));
        ((EditText) feedback.findViewById(R.id.feedbackEdit)).setText("录音很清楚");
        feedback.findViewById(R.id.submitButton).performClick();
        // Submission completes asynchronously; on success the screen finishes itself and shows a
        // toast, and the server holds exactly the text sent.
        waitUntil(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("录音很清楚", server.feedbacks.get(0));
    }

    @Test
    public void feedbackWithTheServerDownSaysNetworkError() {
        // With the server already stopped the request fails, so the screen shows its network error
        // dialog and stays open.
        server.stop();
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedbackEdit)).setText("hello");
        feedback.findViewById(R.id.submitButton).performClick();
        waitUntil(() -> latestDialogText().contains("网络异常，请重试！"));
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        Intent intent = open(Robolectric.setupActivity(MainActivity.class), R.id.aboutUsButton);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertEquals("音频剪辑", ((TextView) about.findViewById(R.id.appNameText)).getText().toString());
        assertEquals("版本 1.0.0", ((TextView) about.findViewById(R.id.versionText)).getText().toString());
    }

    @Test
    public void privacyAndAgreementOpenPrivacyScreenWithTheirType() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent privacy = open(main, R.id.privacyButton);
        // The privacy button sends type 0 and the agreement button type 1; the default of -1 would
        // show if the extra were absent.
        assertEquals(0, privacy.getIntExtra("type", -1));
        assertEquals(1, open(main, R.id.agreementButton).getIntExtra("type", -1));
        PrivacyActivity screen = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        // Only the privacy type is rendered here, and its text is checked for the word for
        // recording.
        assertTrue(((TextView) screen.findViewById(R.id.contentText)).getText().toString().contains("录音"));
    }
}
