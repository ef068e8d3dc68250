/*
 * Drives an Android sign-up screen that creates an account either from a typed account and
 * password or through a WeChat authorization. Clicks arrive at registerBtnClick, which toggles
 * password visibility, flips the agreement check, opens the agreement pages, or starts one of two
 * flows. The typed flow validates the fields in validateAndRegister and posts to api/doRegister.
 * The WeChat flow goes from code to access token, then to user info, then to api/doRegister with
 * the openid, and falls back to api/dologin when the server reports that the account exists. Every
 * successful path saves the User, carrying an MD5 of the secret, in UserSession, posts a
 * UserEvent, opens VipActivity when isBuy is set and the user is not VIP, and finishes.
 */
package com.telrovik.editing.diy.loginAndVip.ui;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.telrovik.editing.diy.R;
import com.telrovik.editing.diy.ViewIds;
import com.telrovik.editing.diy.activity.PrivacyActivity;
import com.telrovik.editing.diy.base.BaseActivity;
import com.telrovik.editing.diy.account.Md5Util;
import com.telrovik.editing.diy.account.UserSession;
import com.telrovik.editing.diy.account.WechatLogin;
import com.telrovik.editing.diy.loginAndVip.model.ApiModel;
import com.telrovik.editing.diy.loginAndVip.model.User;
import com.telrovik.editing.diy.loginAndVip.model.UserEvent;
import com.telrovik.editing.diy.loginAndVip.wechatpay.WechatLoginModel;
import com.telrovik.editing.diy.loginAndVip.wechatpay.WechatUserInfo;
import com.rxjava.rxlife.h_2;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import kotlin.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

import k.f.i.r;
import k.f.i.t;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

public final class RegisterActivity extends BaseActivity {
    /**
     * Set in initData from the isBuy intent extra. When true, a successful sign-in of a user whose
     * isVip is 0 opens VipActivity before this screen finishes, and the flag is passed on to
     * LoginActivity.
     */
    private boolean isBuy;
    /**
     * Memo of findViewById results keyed by view id, filled lazily by getView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Returns the cached view for id, or looks it up and caches it. A missing view returns null
     * and is not cached, so later calls for that id search the layout again.
     */
    public View getView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view == null) {
                return null;
            }
            viewCache.put(id, view);
        }
        return view;
    }


    /**
     * Single click handler that tells the source apart by comparing the clicked view with the
     * cached views; a view matching none of the branches is ignored.
     */
    public final void registerBtnClick(View view) //点击事件
    {
        // The eye button's selected state is the visibility flag: selected shows the text through
        // HideReturnsTransformationMethod, and unselected masks it.
        if (view == getView(ViewIds.passwordVisibleButton)) {
            ((QMUIAlphaImageButton) getView(ViewIds.passwordVisibleButton)).setSelected(!((QMUIAlphaImageButton) getView(ViewIds.passwordVisibleButton)).isSelected());
            if (((QMUIAlphaImageButton) getView(ViewIds.passwordVisibleButton)).isSelected()) {
                ((QMUIAlphaImageButton) getView(ViewIds.passwordVisibleButton)).setImageResource(R.mipmap.login_password_show);
                ((EditText) getView(ViewIds.passwordEdit)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) getView(ViewIds.passwordVisibleButton)).setImageResource(R.mipmap.login_password_hide);
                ((EditText) getView(ViewIds.passwordEdit)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) getView(ViewIds.passwordEdit)).setSelection(((EditText) getView(ViewIds.passwordEdit)).length());
        } else if (view == getView(ViewIds.confirmPasswordVisibleButton)) {
            ((QMUIAlphaImageButton) getView(ViewIds.confirmPasswordVisibleButton)).setSelected(!((QMUIAlphaImageButton) getView(ViewIds.confirmPasswordVisibleButton)).isSelected());
            if (((QMUIAlphaImageButton) getView(ViewIds.confirmPasswordVisibleButton)).isSelected()) {
                ((QMUIAlphaImageButton) getView(ViewIds.confirmPasswordVisibleButton)).setImageResource(R.mipmap.login_password_show);
                ((EditText) getView(ViewIds.confirmPasswordEdit)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) getView(ViewIds.confirmPasswordVisibleButton)).setImageResource(R.mipmap.login_password_hide);
                ((EditText) getView(ViewIds.confirmPasswordEdit)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) getView(ViewIds.confirmPasswordEdit)).setSelection(((EditText) getView(ViewIds.confirmPasswordEdit)).length());
        } else if (view == getView(ViewIds.registerButton)) {
            //****************注册账号**********************
            validateAndRegister();
        }

        else if (view == getView(ViewIds.wechatLoginButton)) {        //******************点击微信图标********************
            startWechatLogin();
        }
        else if (view == getView(ViewIds.agreementLayout)) {
            //****************勾选*****************************
            ((ImageView) getView(ViewIds.agreementCheck)).setSelected(!((ImageView) getView(ViewIds.agreementCheck)).isSelected());
            ((ImageView) getView(ViewIds.agreementCheck)).setImageResource(((ImageView) getView(ViewIds.agreementCheck)).isSelected() ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        }
        else if (view == getView(ViewIds.userAgreementText)) {
            // The int argument picks the page: 1 for the user agreement here, 0 for the privacy
            // policy below.
            PrivacyActivity.Companion.start(this, 1);
        }


        else if (view == getView(ViewIds.privacyPolicyText))
        {
            PrivacyActivity.Companion.start(this, 0);
        }
    }

    /**
     * Requires the agreement check first, then initializes WechatLogin with the app id and asks it
     * for an authorization code, which handleWechatCode turns into a token request. Cancel and
     * failure only show a toast, because the loading dialog is not opened until
     * requestWechatToken.
     */
    private final void startWechatLogin() {
        if (!getView(ViewIds.agreementCheck).isSelected()) {
            showTimedWarning(getView(ViewIds.agreementLayout), "请阅读并勾选用户协议");
            return;
        }
        String appId = "YOUR_WECHAT_APP_ID"; // 替换成你的微信appId

        // 初始化微信登录模块
        WechatLogin.init(this, appId);

        // 启动微信登录
        WechatLogin.getInstance().login(new WechatLogin.LoginCallback() {
            @Override
            public void onSuccess(String code) {
                // 获取授权码的回调
                handleWechatCode(RegisterActivity.this,code);
            }

            @Override
            public void onCancel() {
                Toast.makeText(RegisterActivity.this, "用户取消", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Checks the fields in a fixed order and stops at the first problem: empty account, account
     * under 6 characters, empty password, password under 6, confirmation mismatch, unticked
     * agreement. For example, account "abcde" fails on length before the password is read, while
     * account "abcdef" with password "123456" and confirmation "123457" fails on the mismatch.
     * Lengths are String.length(), so they count UTF-16 units.
     */
    private final void validateAndRegister() {
        String account = ((EditText) getView(ViewIds.accountEdit)).getText().toString();
        if (account.length() == 0) {
            showTimedWarning(getView(ViewIds.agreementLayout), "请输入账号");
            return;
        } if (account.length() >= 6) {
            String password = ((EditText) getView(ViewIds.passwordEdit)).getText().toString();
             if (password.length() == 0) {
                showTimedWarning(getView(ViewIds.agreementLayout), "请输入密码");
                 return;
            }
            if (password.length() >= 6) {
                String confirmPassword = ((EditText) getView(ViewIds.confirmPasswordEdit)).getText().toString();
                 if (!password.equals(confirmPassword)) {
                        showTimedWarning(getView(ViewIds.agreementLayout), "密码不一致");
                         return;
                }
                // Agreement is checked last here, only once every field has passed.
                if (getView(ViewIds.agreementCheck).isSelected()) {
                    registerAccount(account, password);
                } else {
                    showTimedWarning(getView(ViewIds.agreementLayout), "请阅读并勾选用户协议");
                }
            } else {
                showTimedWarning(getView(ViewIds.agreementLayout), "密码的长度不能少于6个字符");
            }
        } else {
            showTimedWarning(getView(ViewIds.agreementLayout), "账号的长度不能少于6个字符");

        }
    }

    /**
     * Opens the loading dialog that the rest of the WeChat chain relies on; every later branch
     * either closes it or hands off to a request whose callbacks do.
     */
    private final void requestWechatToken(String code) {
        showLoading("正在登录...");
        // The authorization code from WechatLogin goes into the token URL together with appid,
        // secret and grant_type=authorization_code.
        String format = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code);

        // The response is read as WechatLoginModel; the model callback continues to the user-info
        // step and the error callback ends the flow.
        r.j(format).b(WechatLoginModel.class).to(h_2.c(this)).a(
                model -> onWechatTokenSuccess(RegisterActivity.this, model),
                error -> onWechatTokenError(RegisterActivity.this, error));
    }

  /**
   * Passes the openid and access_token from the token response straight on, keeping the dialog
   * open for the next request.
   */
  private static final void onWechatTokenSuccess(RegisterActivity registerActivity, WechatLoginModel wechatLoginModel) {
    registerActivity.requestWechatUserInfo(wechatLoginModel.openid, wechatLoginModel.access_token);
  }

  /**
   * Ends the WeChat flow on a token failure by closing the dialog and asking the user to retry.
   */
  private static final void onWechatTokenError(RegisterActivity registerActivity, Throwable error) {
    registerActivity.dismissLoadingDialog();
    Toast.makeText(registerActivity, "登录失败，请重试", Toast.LENGTH_SHORT).show();
  }



    /**
     * Second WeChat request, asking for the profile in zh_CN with the token and openid from the
     * first.
     */
    private final void requestWechatUserInfo(String openid, String accessToken) {
        String format = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", accessToken, openid);

        r.j(format).b(WechatUserInfo.class).to(h_2.c(this)).a(
                info -> onWechatUserInfo(RegisterActivity.this, info),
                error -> onWechatUserInfoError(RegisterActivity.this, error));
    }

 /**
  * Ends the WeChat flow when the profile request fails, closing the dialog.
  */
 private static final void onWechatUserInfoError(RegisterActivity registerActivity, Throwable error) {
    registerActivity.dismissLoadingDialog();
    Toast.makeText(registerActivity, "登录失败，请重试", Toast.LENGTH_SHORT).show();
  }

    /**
     * Forwards the authorization code from the login callback to requestWechatToken on the given
     * activity.
     */
    public static final  void handleWechatCode(RegisterActivity registerActivity,String code) {
                //获取用户
                registerActivity.requestWechatToken(code);
            }

   
              /**
               * A non-empty errcode in the profile marks a failure and ends the flow.
               * TextUtils.isEmpty also treats a null errcode as success, so a profile without that
               * field goes on to registration.
               */
              private static final void onWechatUserInfo(RegisterActivity registerActivity, WechatUserInfo wechatUserInfo) {
                if (!TextUtils.isEmpty(wechatUserInfo.errcode)) {
                    Toast.makeText(registerActivity, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                    registerActivity.dismissLoadingDialog();
                    return;
                }
        registerActivity.registerWechatUser(wechatUserInfo);
    }






    /**
     * Typed sign-up: pwd carries the Md5Util hash of the password rather than the typed text, and
     * loginType is 1 here against 2 in registerWechatUser. The same hash is handed to the success
     * callback for storage.
     */
    private final void registerAccount(String account, String password) {
        showLoading("请稍后...");
        String md5 = Md5Util.md5(password);
        t request = r.o("api/doRegister");
        request.r( "appid", "YOUR_API_APP_ID");
        request.r("username", account);
        request.r("pwd", md5);
        request.r("loginType", "1");
        request.b(ApiModel.class).to(h_2.c(this)).a(
                model -> onRegisterSuccess(RegisterActivity.this, md5, model),
                error -> onRegisterError(RegisterActivity.this, error));
    }

    /**
     * Closes the dialog first, so every branch leaves it closed. Code 200 signs the user in
     * locally; code 1 means the account exists; any other code shows the server message, or a
     * network message when that is empty.
     */
    private static void onRegisterSuccess(RegisterActivity registerActivity, String password, ApiModel apiModel) {
        registerActivity.dismissLoadingDialog();
        if (apiModel.getCode() == 200) {
            Toast.makeText(registerActivity, "注册成功", Toast.LENGTH_LONG).show();
            User user = apiModel.getObj();
            // Stores the hash from registerAccount, not the typed password, on the User saved in
            // UserSession.
            user.setPassword(password);
            UserSession.getInstance().saveUser(user);
            // saveUser runs before the event is posted, so the session already holds the new user
            // by then.
            EventBus.getDefault().post(new UserEvent());
            // An isVip of 0 counts as not VIP. With isBuy set, such a user is sent to VipActivity,
            // and finish() still runs, so this screen is gone behind it.
            if (registerActivity.isBuy && user.getIsVip()== 0) {
                AnkoInternals.internalStartActivity(registerActivity, VipActivity.class, new Pair[0]);
            }


            registerActivity.finish();
        } else if (apiModel.getCode() == 1) {
            registerActivity.showTimedTip(registerActivity.getView(ViewIds.agreementLayout), "账号已存在");

        } else if (TextUtils.isEmpty(apiModel.getMsg())) {
            registerActivity.showTimedTip(registerActivity.getView(ViewIds.agreementLayout), "网络异常，请重试！");
        } else {
            registerActivity.showTimedTip(registerActivity.getView(ViewIds.agreementLayout), apiModel.getMsg());

        }
    }


    /**
     * Request failure: the dialog is closed, a generic network message is shown, and the screen
     * stays open for another try.
     */
    private static void onRegisterError(RegisterActivity registerActivity, Throwable error) {
        registerActivity.dismissLoadingDialog();
        registerActivity.showTimedTip(registerActivity.getView(ViewIds.agreementLayout), "网络异常，请重试！");
    }

      /**
       * Signs in to an existing account. It opens no loading dialog of its own; its only caller
       * here, onWechatRegisterResponse, leaves the WeChat flow's dialog open for it. The password
       * is hashed as on registration.
       */
      private  void loginWithPassword(String account, String password) {
        String md5 = Md5Util.md5(password);
        t request = r.o("api/dologin");
        request.r("appid", "YOUR_API_APP_ID");
        request.r("username", account);
        request.r("pwd", md5);
        request.b(ApiModel.class).to(h_2.c(this)).a(
                model -> onPasswordLoginSuccess(RegisterActivity.this, md5, model),
                error -> onPasswordLoginError(RegisterActivity.this, error));
    }  
    
 /**
  * Mirrors onRegisterSuccess without the code 1 branch: code 200 saves the user and finishes, and
  * anything else shows the server message or a network message.
  */
 private static void onPasswordLoginSuccess(RegisterActivity registerActivity, String password, ApiModel apiModel) {
    registerActivity.dismissLoadingDialog();
    if (apiModel.getCode() == 200) {
      Toast.makeText(registerActivity, "登录成功", Toast.LENGTH_LONG).show();
      User user = apiModel.getObj();
      user.setPassword(password);
      UserSession.getInstance().saveUser(user);
      EventBus.getDefault().post(new UserEvent());


          if (registerActivity.isBuy && user.getIsVip()== 0) {
              AnkoInternals.internalStartActivity(registerActivity, VipActivity.class, new Pair[0]);
          }


          registerActivity.finish();
    } else if (TextUtils.isEmpty(apiModel.getMsg())) {
      registerActivity.showTimedTip(registerActivity.getView(ViewIds.agreementLayout), "网络异常，请重试！");
    } else {
      registerActivity.showTimedTip(registerActivity.getView(ViewIds.agreementLayout), apiModel.getMsg());

    }
  }
    
    
    /**
     * Closes the dialog left open by the WeChat flow and reports the failed login.
     */
    private static void onPasswordLoginError(RegisterActivity registerActivity, Throwable error) {
        registerActivity.dismissLoadingDialog();
        registerActivity.showTimedTip(registerActivity.getView(ViewIds.agreementLayout), "登录失败");
    }

       /**
        * WeChat sign-up: the openid serves as the username and its MD5 as pwd, sent with loginType
        * 2 and the WeChat nickname.
        */
       private  void registerWechatUser(WechatUserInfo wechatUserInfo) {
        String md5 = Md5Util.md5(wechatUserInfo.openid);
        t request = r.o("api/doRegister");
        request.r("appid", "YOUR_API_APP_ID");
        request.r("username", wechatUserInfo.openid);
        request.r("pwd", md5);
        request.r("loginType", "2");
        request.r("nickName", wechatUserInfo.nickname);
        request.b(ApiModel.class).to(h_2.c(this)).a(
                model -> onWechatRegisterResponse(RegisterActivity.this, md5, wechatUserInfo, model),
                error -> onWechatRegisterError(RegisterActivity.this, error));

    }

    private static void onWechatRegisterError(RegisterActivity registerActivity, Throwable error) {
        registerActivity.dismissLoadingDialog();
        registerActivity.showTimedTip(registerActivity.getView(ViewIds.agreementLayout), "网络异常，请重试！");
    }

  /**
   * Unlike the other success handlers, this one closes the dialog per branch. Code 1 leaves it
   * open because loginWithPassword continues the flow and its callbacks close it. The openid is
   * passed as both account and password, and hashing it again gives the same pwd that
   * registerWechatUser sent.
   */
  private static void  onWechatRegisterResponse(RegisterActivity registerActivity, String password, WechatUserInfo wechatUserInfo, ApiModel apiModel) {
    if (apiModel.getCode() == 200) {
      registerActivity.dismissLoadingDialog();
      Toast.makeText(registerActivity, "登录成功", Toast.LENGTH_LONG).show();
      User user = apiModel.getObj();
      user.setPassword(password);
      UserSession.getInstance().saveUser(user);
      EventBus.getDefault().post(new UserEvent());
        if (registerActivity.isBuy && user.getIsVip()== 0) {
            AnkoInternals.internalStartActivity(registerActivity, VipActivity.class, new Pair[0]);
        }
      registerActivity.finish();
    } else if (apiModel.getCode() == 1) {
      // 该微信账号已注册，直接登录
      registerActivity.loginWithPassword(wechatUserInfo.openid, wechatUserInfo.openid);
  }
   else {
      registerActivity.dismissLoadingDialog();
      if (TextUtils.isEmpty(apiModel.getMsg())) {
          registerActivity.showTimedTip(registerActivity.getView(ViewIds.agreementLayout), "网络异常，请重试！");
      } else {
                registerActivity.showTimedTip(registerActivity.getView(ViewIds.agreementLayout), apiModel.getMsg());

      }
    }
  }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    /**
     * Builds the top bar: a back button that finishes, a transparent background, and a right text
     * button that opens LoginActivity for a result.
     */
    @Override
    protected void initData() {
        ((QMUITopBarLayout)getView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new RegisterActivity.TopbarLeftClickListener(this));
        ((QMUITopBarLayout)getView(ViewIds.topBar)).setBackgroundAlpha(0);

        // Registered here rather than in the click listener, because AndroidX rejects
        // registerForActivityResult calls made once the activity has started.
        ActivityResultLauncher<Intent> turnLogin = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onTurnLoginResult(RegisterActivity.this, result));


        Button rightButton = ((QMUITopBarLayout)getView(ViewIds.topBar)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        rightButton.setTextColor(Color.parseColor("#212832"));


        rightButton.setOnClickListener(new RegisterActivity.LoginClickListener(this, turnLogin));


      // Registers the app id with a WeChat SDK API object created here; the object itself is not
      // kept.
      WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID");

        // A missing extra defaults to false, which turns off the VIP redirect after sign-in.
        isBuy = getIntent().getBooleanExtra("isBuy", false);
           }

    @Override
    protected boolean useImmersive() {
        return true;
    }


    /**
     * Back button handler. As a static nested class it gets the activity to finish passed in
     * explicitly.
     */
    public static final class TopbarLeftClickListener implements View.OnClickListener {

        public final RegisterActivity activity;

        public TopbarLeftClickListener(RegisterActivity registerActivity) {
            this.activity = registerActivity;
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            this.activity.finish();
        }
    }

   /**
    * RESULT_OK from LoginActivity closes this screen too; any other result, such as pressing back
    * there, leaves sign-up open.
    */
   private static  void onTurnLoginResult(RegisterActivity registerActivity, ActivityResult result) {
    if (result.getResultCode() == RESULT_OK) {
      registerActivity.finish();
    }
  }

    /**
     * Opens LoginActivity through the launcher created in initData, so its result reaches
     * onTurnLoginResult.
     */
    public static final class LoginClickListener implements View.OnClickListener {

        public final RegisterActivity activity;

        public final ActivityResultLauncher<Intent> turnLogin;

        public LoginClickListener(RegisterActivity registerActivity, ActivityResultLauncher<Intent> turnLogin) {
            this.activity = registerActivity;
            this.turnLogin = turnLogin;
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            Intent intent = new Intent(this.activity, LoginActivity.class);
            // Passed on under the same isBuy key that this screen reads in initData.
            intent.putExtra("isBuy", this.activity.isBuy);
            this.turnLogin.launch(intent);
        }
    }
}
