/*
 * Robolectric tests of the account screen and the change-password screen, each test running
 * against a SignInServer that is started before it and stopped after it. setUp registers member1
 * on the server and saves a matching User into the UserSession singleton, so every activity opened
 * afterwards reads that signed-in user. A test switches user by calling signIn again and reopening
 * the activity, then checks texts, visibilities, toasts, dialogs and the server's user map.
 */
package com.telrovik.editing.diy;

import static com.telrovik.editing.diy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrovik.editing.diy.account.Md5Util;
import com.telrovik.editing.diy.account.UserSession;
import com.telrovik.editing.diy.loginAndVip.model.ApiModel;
import com.telrovik.editing.diy.loginAndVip.model.User;
import com.telrovik.editing.diy.loginAndVip.ui.ChangePasswordActivity;
import com.telrovik.editing.diy.loginAndVip.ui.UserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    private SignInServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = SignInServer.start();
        Map<String, String> fields = new HashMap<>();
        // The server keeps the MD5 digest of 123456 as pwd, the same value the session user gets
        // as password below.
        fields.put("pwd", Md5Util.md5("123456"));
        server.users.put("member1", fields);
        signIn("{'username':'member1','password':'" + Md5Util.md5("123456") + "','nickName':'Nick','loginType':'1','isVip':0}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void signIn(String json) {
        // Gson's fromJson parses leniently, which is why the single-quoted JSON strings are
        // accepted; fields left out of a string keep User's defaults.
        UserSession.getInstance().saveUser(new Gson().fromJson(json, User.class));
    }

    private String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void open() {
        // setupActivity runs the activity through create, start and resume, so its views reflect
        // UserSession as it is now; tests therefore reopen the activity after each signIn.
        activity = Robolectric.setupActivity(UserActivity.class);
    }

    @Test
    public void showsAccountAndVipState() {
        open();
        assertEquals("member1", shown(R.id.userNameText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.changePasswordLayout).getVisibility());
        // The three texts are joined so one assertion covers the non-VIP state, type and day count
        // of a loginType 1 user.
        assertEquals("未开通会员普通用户0", shown(R.id.vipStateText) + shown(R.id.vipTypeText) + shown(R.id.vipDaysText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.openVipButton).getVisibility());
        // A loginType 2 VIP user should show the nickname instead of the username and hide the
        // change-password row.
        signIn("{'username':'o1','nickName':'Nick','loginType':'2','isVip':1,'vipType':'0'}");
        open();
        assertEquals("Nick", shown(R.id.userNameText));
        assertEquals(View.GONE, activity.findViewById(R.id.changePasswordLayout).getVisibility());
        assertEquals("已开通会员永久会员长期", shown(R.id.vipStateText) + shown(R.id.vipTypeText) + shown(R.id.vipDaysText));
        // An empty vipDay should hide the whole days row.
        signIn("{'username':'o1','loginType':'2','isVip':1,'vipType':'4','vipDay':''}");
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.vipDaysLayout).getVisibility());
    }

    @Test
    public void openVipRefreshesOnResultAndLogoutSignsOut() {
        open();
        activity.findViewById(R.id.openVipButton).performClick();
        android.content.Intent vip = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The session user is made a VIP before RESULT_OK is delivered, so the texts checked next
        // only change if the screen rereads UserSession when the result arrives.
        UserSession.getInstance().getUser().setIsVip(1);
        UserSession.getInstance().getUser().setVipType("1");
        shadowOf(activity).receiveResult(vip, Activity.RESULT_OK, null);
        assertEquals("已开通会员月度会员", shown(R.id.vipStateText) + shown(R.id.vipTypeText));
        activity.findViewById(R.id.logoutButton).performClick();
        assertNull(UserSession.getInstance().getUser());
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * Each call opens a fresh activity, so the dialog searched is the one just raised by the
     * delete button.
     */
    private void dialogAction(String word) {
        open();
        activity.findViewById(R.id.deleteAccountButton).performClick();
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        decor.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the word, ignoring case. The
        // last match is clicked on the assumption that it is the button; if nothing matches, get
        // throws IndexOutOfBoundsException.
        found.get(found.size() - 1).performClick();
    }

    @Test
    public void deleteAccount() {
        dialogAction("取消");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Confirming should remove member1 from the server, clear the session and close the
        // screen.
        dialogAction("注销");
        waitUntil(activity::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(server.users.containsKey("member1"));
        assertNull(UserSession.getInstance().getUser());
        // member1 no longer exists on the server, so this second deletion must fail, show the
        // retry toast and leave the screen open.
        signIn("{'username':'member1','password':'x','loginType':'1'}");
        dialogAction("注销");
        waitUntil(() -> "注销失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    private String change(String old, String password, String confirm) {
        activity = Robolectric.setupActivity(ChangePasswordActivity.class);
        ((EditText) activity.findViewById(R.id.oldPasswordEdit)).setText(old);
        ((EditText) activity.findViewById(R.id.passwordEdit)).setText(password);
        ((EditText) activity.findViewById(R.id.confirmPasswordEdit)).setText(confirm);
        activity.findViewById(R.id.changeButton).performClick();
        // Polls until the screen has finished or the latest dialog no longer shows the waiting
        // text. On success the method returns the toast; otherwise it returns the dialog's
        // message.
        waitUntil(() -> activity.isFinishing() || !latestDialogText().startsWith("请稍后"));
        return activity.isFinishing() ? ShadowToast.getTextOfLatestToast() : latestDialogText();
    }

    @Test
    public void changePassword() {
        open();
        activity.findViewById(R.id.changePasswordLayout).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("密码不一致", change("123456", "abcdef", "abcdeg"));
        assertEquals("原密码错误", change("wrong1", "abcdef", "abcdef"));
        // After this succeeds, the direct api/dologin call below with the MD5 of abcdef must
        // return code 200, showing the server stored the new password.
        assertEquals("修改成功", change("123456", "abcdef", "abcdef"));
        ApiModel login = k.f.i.r.o("api/dologin").r("username", "member1").r("pwd", Md5Util.md5("abcdef")).b(ApiModel.class).blockingFirst();
        assertEquals(200, login.getCode());
    }
}
