/*
 * Shows the signed-in user's profile screen: the name, the VIP status, and actions to change the
 * password, open VIP, log out or delete the account. initData sets up the top bar, registers the
 * VIP result launcher, then fills the name and VIP views from the UserSession user. Taps go
 * through userBtnClick, which picks an action by matching the tapped view against cached views.
 * Logout and a successful deletion both clear the session, post a UserEvent and close the screen.
 * Every view lookup goes through findCachedView.
 */
package com.telrovik.editing.diy.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.telrovik.editing.diy.R;
import com.telrovik.editing.diy.ViewIds;
import com.telrovik.editing.diy.base.BaseActivity;
import com.telrovik.editing.diy.account.MemberLevelUtils;
import com.telrovik.editing.diy.account.UserSession;
import com.telrovik.editing.diy.loginAndVip.model.AdConfigModel;
import com.telrovik.editing.diy.loginAndVip.model.User;
import com.telrovik.editing.diy.loginAndVip.model.UserEvent;
import com.rxjava.rxlife.h_2;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import k.f.i.r;
import k.f.i.t;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

public final class UserActivity extends BaseActivity {
    /**
     * Maps a view id to its view and is filled lazily by findCachedView. Only non-null results are
     * stored, so an id that is missing from the layout is looked up again on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Stays null until initData registers it, and userBtnClick does not launch VipActivity while
     * it is null.
     */
    private ActivityResultLauncher<Intent> vipResultLauncher;

    /**
     * Requires the session to hold a user, since its username and password are read for the
     * request. The loading dialog shown here is dismissed by whichever of handleDeleteResult or
     * handleDeleteError runs.
     */
    private final void deleteAccount() {
        showLoading("");
        t delete = r.o("api/delAccount");
        delete.r("username", UserSession.getInstance().getUser().getUsername());
        delete.r("appid", "YOUR_APP_ID");
        delete.r("password", UserSession.getInstance().getUser().getPassword());
        // The first callback receives the parsed AdConfigModel and the second receives the
        // Throwable.
        delete.b(AdConfigModel.class).to(h_2.c(this))
                .a(model -> handleDeleteResult(this, model),
                        throwable -> handleDeleteError(this, throwable));
    }

    private static final void handleDeleteResult(UserActivity userActivity, AdConfigModel adConfigModel) {
        userActivity.dismissLoadingDialog();
        // Only code 200 counts as success. Any other code, such as 500, leaves the session intact,
        // shows the failure toast and keeps the screen open.
        if (adConfigModel.getCode() == 200) {
            // Uses the same clear, post, toast and finish sequence as the logout button, but only
            // after the server reports success.
            UserSession.getInstance().logout();
            EventBus.getDefault().post(new UserEvent());
            Toast.makeText(userActivity, "注销成功", Toast.LENGTH_SHORT).show();
            userActivity.finish();
            return;
        }
        Toast.makeText(userActivity, "注销失败，请重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * A request error shows the same failure toast as a non-200 code, so the user cannot tell the
     * two cases apart.
     */
    private static final void handleDeleteError(UserActivity userActivity, Throwable throwable) {
        userActivity.dismissLoadingDialog();
        Toast.makeText(userActivity, "注销失败，请重试", Toast.LENGTH_SHORT).show();
    }

    private static final void onBackClick(UserActivity userActivity, View view) {
        userActivity.finish();
    }

    private static final void onCancelDialogClick(QMUIDialog dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Closes the confirmation dialog before deleteAccount shows its own loading dialog.
     */
    private static final void onConfirmDialogClick(UserActivity userActivity, QMUIDialog dialog, int which) {
        dialog.dismiss();
        userActivity.deleteAccount();
    }

    private static final void onVipResult(UserActivity userActivity, ActivityResult result) {
        // A cancelled or other non-OK result from VipActivity leaves the displayed VIP state
        // unchanged.
        if (result.getResultCode() != RESULT_OK) {
            return;
        }
        userActivity.updateVipState();
    }

    private final void showDeleteAccountDialog() {
        // Cancel only dismisses the dialog. Confirm dismisses it and then starts the deletion
        // request.
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(mActivity);
        builder.setMessage("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        builder.addAction("取消", (dialog, which) -> onCancelDialogClick(dialog, which));
        builder.addAction("注销", (dialog, which) -> onConfirmDialogClick(this, dialog, which));
        builder.show();
    }

    private final void updateUserName() {
        User user = UserSession.getInstance().getUser();
        // A loginType of "1" shows the username and the change-password row. Any other value,
        // including null (areEqual returns false), shows the nickname and hides that row.
        if (!Intrinsics.areEqual("1", user.getLoginType())) {
            ((TextView) findCachedView(ViewIds.userNameText)).setText(user.getNickName());
            ((TextView) findCachedView(ViewIds.profileNameText)).setText(user.getNickName());
            findCachedView(ViewIds.changePasswordLayout).setVisibility(View.GONE);
            return;
        }
        ((TextView) findCachedView(ViewIds.userNameText)).setText(user.getUsername());
        ((TextView) findCachedView(ViewIds.profileNameText)).setText(user.getUsername());
        findCachedView(ViewIds.changePasswordLayout).setVisibility(View.VISIBLE);
    }

    private final void updateVipState() {
        User user = UserSession.getInstance().getUser();
        // For a VIP user, vipType "0" writes the long-term label and returns without touching
        // vipDaysLayout. An empty vipDay hides the days row. Any other value shows the row with
        // vipDay as its text.
        if (UserSession.getInstance().isVip()) {
            findCachedView(ViewIds.openVipButton).setVisibility(View.GONE);
            ((TextView) findCachedView(ViewIds.vipStateText)).setText("已开通会员");
            ((TextView) findCachedView(ViewIds.vipTypeText)).setText(MemberLevelUtils.levelName(user.getVipType()));
            if (Intrinsics.areEqual("0", user.getVipType())) {
                ((TextView) findCachedView(ViewIds.vipDaysText)).setText("长期");
                return;
            } else if (TextUtils.isEmpty(user.getVipDay())) {
                findCachedView(ViewIds.vipDaysLayout).setVisibility(View.GONE);
                return;
            } else {
                findCachedView(ViewIds.vipDaysLayout).setVisibility(View.VISIBLE);
                ((TextView) findCachedView(ViewIds.vipDaysText)).setText(user.getVipDay());
                return;
            }
        }
        // The non-VIP branch shows the open-VIP button and sets the day count text to "0".
        findCachedView(ViewIds.openVipButton).setVisibility(View.VISIBLE);
        ((TextView) findCachedView(ViewIds.vipStateText)).setText("未开通会员");
        ((TextView) findCachedView(ViewIds.vipTypeText)).setText("普通用户");
        ((TextView) findCachedView(ViewIds.vipDaysText)).setText("0");
    }

    @Override // com.telrovik.editing.diy.base.BaseActivity
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    @Override // com.telrovik.editing.diy.base.BaseActivity
    protected void initData() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("个人中心");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(view -> onBackClick(this, view));
        // After this assignment the launcher is non-null, so the open-VIP button can start
        // VipActivity and get its result in onVipResult.
        this.vipResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onVipResult(this, result));
        // The name is filled only once here, while the VIP state is filled again by onVipResult
        // after a successful return from VipActivity.
        updateUserName();
        updateVipState();
    }

    // Looks up a view by id once and caches it for later calls.
    public View findCachedView(int viewId) {
        // For example, the first call with ViewIds.topBar runs findViewById and stores the view,
        // so the second call in initData returns the cached instance.
        View view = viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            if (view != null) {
                viewCache.put(viewId, view);
            }
        }
        return view;
    }

    public final void userBtnClick(View view) {
        // Views are compared with Intrinsics.areEqual against each cached button in turn. A view
        // that matches none of them is ignored.
        if (Intrinsics.areEqual(view, findCachedView(ViewIds.changePasswordLayout))) {
            AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
        } else if (Intrinsics.areEqual(view, findCachedView(ViewIds.openVipButton))) {
            ActivityResultLauncher<Intent> launcher = this.vipResultLauncher;
            if (launcher != null) {
                launcher.launch(new Intent(this, VipActivity.class));
            }
        } else if (Intrinsics.areEqual(view, findCachedView(ViewIds.logoutButton))) {
            // Logs out locally without any server request, unlike account deletion.
            UserSession.getInstance().logout();
            EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (Intrinsics.areEqual(view, findCachedView(ViewIds.deleteAccountButton))) {
            showDeleteAccountDialog();
        }
    }
}
