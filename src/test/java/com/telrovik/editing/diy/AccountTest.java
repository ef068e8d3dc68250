/*
 * Robolectric tests for registration, password and WeChat login, VIP purchase and the account
 * helpers, run against a local SignInServer whose users map the tests fill and read. Before each
 * test a fresh server starts, this object registers on the EventBus to count UserEvents, and any
 * saved user is logged out. Screens are driven by typing into views and clicking, and waitUntil
 * polls until a screen finishes or a dialog text appears, because the server replies come after
 * the click returns. tearDown stops the server and turns paid billing off, so no state carries
 * into the next test.
 */
package com.telrovik.editing.diy;

import static com.telrovik.editing.diy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.telrovik.editing.diy.account.MemberLevelUtils;
import com.telrovik.editing.diy.account.Md5Util;
import com.telrovik.editing.diy.account.UserSession;
import com.telrovik.editing.diy.loginAndVip.model.UserEvent;
import com.telrovik.editing.diy.loginAndVip.ui.LoginActivity;
import com.telrovik.editing.diy.loginAndVip.ui.RegisterActivity;
import com.telrovik.editing.diy.loginAndVip.ui.VipActivity;
import com.telrovik.editing.diy.account.WechatLogin;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import standin.Billing;
import standin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private SignInServer server;
    private Activity activity;
    /**
     * Counts the UserEvents delivered to this object; JUnit makes a new instance for each test, so
     * it starts at 0.
     */
    private int events;

    @Subscribe
    public void onUser(UserEvent event) {
        events++;
    }

    @Before
    public void setUp() {
        server = SignInServer.start();
        EventBus.getDefault().register(this);
        // Clears any user that an earlier test saved in shared preferences.
        UserSession.getInstance().logout();
    }

    @After
    public void tearDown() {
        server.stop();
        // Resets payment, so a paid flag set in one test cannot let another test's purchase go
        // through.
        Billing.setPaidForTest(false);
    }

    private RegisterActivity register(boolean isBuy) {
        activity = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("isBuy", isBuy)).setup().get();
        return (RegisterActivity) activity;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String submit(String account, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.accountEdit)).setText(account);
        ((EditText) activity.findViewById(R.id.passwordEdit)).setText(password);
        ((EditText) activity.findViewById(R.id.confirmPasswordEdit)).setText(confirm);
        click(R.id.registerButton);
        // Waits for the screen to finish or for a dialog whose text is not the loading text
        // starting with 请稍后, then returns that text; validation errors appear without any request.
        waitUntil(() -> activity.isFinishing() || latestDialogText().length() > 0 && !latestDialogText().startsWith("请稍后"));
        return latestDialogText();
    }

    private void addUser(String name, String password, String loginType) {
        Map<String, String> fields = new HashMap<>();
        // Stores the MD5 hash because the app sends hashed passwords, so a login typed as plain
        // "123456" matches.
        fields.put("pwd", Md5Util.md5(password));
        fields.put("loginType", loginType);
        fields.put("nickName", name);
        server.users.put(name, fields);
    }

    @Test
    public void registerChecksItsInputAndRegisters() {
        register(false);
        // The checks fire in order (account empty, account shorter than 6, password empty,
        // password shorter than 6, mismatch, agreement unchecked), and each call fixes only the
        // previous problem.
        assertEquals("请输入账号", submit("", "", ""));
        assertEquals("账号的长度不能少于6个字符", submit("abc", "", ""));
        assertEquals("请输入密码", submit("abcdef", "", ""));
        assertEquals("密码的长度不能少于6个字符", submit("abcdef", "123", ""));
        assertEquals("密码不一致", submit("abcdef", "123456", "654321"));
        assertEquals("请阅读并勾选用户协议", submit("abcdef", "123456", "123456"));
        // Tapping the agreement row ticks the checkbox that the next submit needs.
        click(R.id.agreementLayout);
        submit("abcdef", "123456", "123456");
        assertTrue(activity.isFinishing());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // A successful register stores the hash on the server, saves the user JSON under
        // userShared/user and posts exactly one UserEvent.
        assertEquals(Md5Util.md5("123456"), server.users.get("abcdef").get("pwd"));
        assertTrue(activity.getSharedPreferences("userShared", 0).getString("user", "").contains("abcdef"));
        assertEquals(1, events);

        register(false);
        click(R.id.agreementLayout);
        // A new screen with the same account gets the server's duplicate-account message.
        assertEquals("账号已存在", submit("abcdef", "123456", "123456"));
        // With the server stopped the request fails, and the screen shows the network message.
        server.stop();
        assertEquals("网络异常，请重试！", submit("abcdefg", "123456", "123456"));
    }

    @Test
    public void buyingRegistrationGoesOnToVipAndEyesShowPasswords() {
        register(true);
        // Each click on an eye button toggles its field between plain text and masked text.
        click(R.id.passwordVisibleButton);
        assertTrue(((EditText) activity.findViewById(R.id.passwordEdit)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(R.id.passwordVisibleButton);
        assertTrue(((EditText) activity.findViewById(R.id.passwordEdit)).getTransformationMethod() instanceof PasswordTransformationMethod);
        click(R.id.confirmPasswordVisibleButton);
        assertTrue(((EditText) activity.findViewById(R.id.confirmPasswordEdit)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(R.id.agreementLayout);
        submit("buyer01", "123456", "123456");
        // Registering with isBuy true goes on to VipActivity.
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wechatLoginRegistersThenLogsIn() throws Exception {
        installWechat();
        register(false);
        click(R.id.wechatLoginButton);
        // Without the agreement ticked, WeChat login stops at the prompt.
        assertEquals("请阅读并勾选用户协议", latestDialogText());
        // Builds an OkHttp client that carries the server's WeChat redirect interceptor.
        okhttp3.Interceptor redirect = server.weixinRedirect();
        k.f.i.r.n(new OkHttpClient.Builder().addInterceptor(redirect).build());
        // Entries pair up by index: two ERR_OK rounds expect login success, then a user cancel and
        // an auth denial each expect their own toast.
        String[] toasts = {"登录成功", "登录成功", "用户取消", "登录失败"};
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED};
        for (int i = 0; i < 4; i++) {
            register(false);
            click(R.id.agreementLayout);
            click(R.id.wechatLoginButton);
            // Only the first round checks that the click launched the WeChat app's package.
            if (i == 0) {
                assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = codes[i];
            resp.code = "wx1";
            // Calls WechatLogin directly, as WXEntryActivity does with WeChat's reply.
            WechatLogin.getInstance().onResponse(resp);
            waitUntil(() -> activity.isFinishing());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // The code wx1 left a server user openid-wx1 with loginType 2, the WeChat type.
        assertEquals("2", server.users.get("openid-wx1").get("loginType"));
    }

    @Test
    public void passwordLoginScreen() {
        register(false);
        // The register top bar's right text opens LoginActivity for a result, and returning
        // RESULT_OK makes the register screen finish.
        click(R.id.top_bar_right_text);
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());

        addUser("loginuser", "123456", "1");
        for (String password : new String[]{"bad", "123456"}) {
            // Reuses the same intent, so the login screen gets the extras that register gave it.
            activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
            ((EditText) activity.findViewById(R.id.accountEdit)).setText("loginuser");
            ((EditText) activity.findViewById(R.id.passwordEdit)).setText(password);
            click(R.id.loginButton);
            waitUntil(() -> activity.isFinishing() || latestDialogText().contains("错误"));
            // Only the bad password gets the server's wrong-credentials message; the good one
            // finishes the screen instead.
            assertEquals(password.equals("bad"), latestDialogText().equals("账号或密码错误"));
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("loginuser", UserSession.getInstance().getUser().getUsername());
    }

    @Test
    public void vipIsOpenedOnlyWhenPaid() {
        addUser("vipuser", "123456", "1");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.accountEdit)).setText("vipuser");
        ((EditText) activity.findViewById(R.id.passwordEdit)).setText("123456");
        click(R.id.loginButton);
        waitUntil(() -> activity.isFinishing());
        activity = Robolectric.setupActivity(VipActivity.class);
        // Row 3 holds plan code "4".
        row(activity.findViewById(R.id.recyclerView), 3).performClick();
        assertTrue(latestDialogText().contains("支付未完成"));
        // While unpaid, the tap leaves the session user not VIP.
        assertFalse(UserSession.getInstance().isVip());
        Billing.setPaidForTest(true);
        row(activity.findViewById(R.id.recyclerView), 3).performClick();
        assertTrue(UserSession.getInstance().isVip());
        assertEquals("4", UserSession.getInstance().getUser().getVipType());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheirPages() {
        register(false);
        click(R.id.userAgreementText);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("type", -1));
        click(R.id.privacyPolicyText);
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void accountRules() {
        // Md5Util returns uppercase hex digests.
        assertEquals("E10ADC3949BA59ABBE56E057F20F883E", Md5Util.md5("123456"));
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", Md5Util.md5(""));
        assertEquals("季度会员", MemberLevelUtils.levelName("2"));
        // An unknown code maps to the not-opened name, and levelCode maps null to code "1".
        assertEquals("未开通会员", MemberLevelUtils.levelName("9"));
        assertEquals("0", MemberLevelUtils.levelCode("永久会员"));
        assertEquals("4", MemberLevelUtils.levelCode("年度会员"));
        assertEquals("1", MemberLevelUtils.levelCode(null));
        assertEquals("1", MemberLevelUtils.levelCode("季度会员"));
        // Builds a User from JSON with Gson, the same way a server reply is parsed.
        com.telrovik.editing.diy.loginAndVip.model.User user = new com.google.gson.Gson().fromJson(
                "{\"username\":\"u1\",\"isVip\":1}", com.telrovik.editing.diy.loginAndVip.model.User.class);
        UserSession.getInstance().saveUser(user);
        assertTrue(UserSession.getInstance().isVip());
        // The session keeps the user as JSON in the userShared preferences under key "user".
        String stored = App.getContext().getSharedPreferences("userShared", 0).getString("user", "");
        assertTrue(stored.contains("\"username\":\"u1\""));
        UserSession.getInstance().logout();
        assertNull(UserSession.getInstance().getUser());
        assertFalse(UserSession.getInstance().isVip());
        // Logout leaves the key with an empty string rather than removing it, since the null
        // default would have shown a removal.
        assertEquals("", App.getContext().getSharedPreferences("userShared", 0).getString("user", null));
    }
}
