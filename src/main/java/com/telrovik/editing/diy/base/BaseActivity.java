/*
 * Common base for screens. onCreate sets the status bar style, plays the enter animation, runs
 * beforeSetContent, sets the layout from getLayoutId, binds ButterKnife and only then calls
 * initData, so subclasses get bound views there. It also keeps a timed tip dialog and a loading
 * dialog. onDestroy cancels both and unregisters EventBus if a subclass registered. Results with
 * request code 1025 go to turnSystemPermissionBack.
 */
package com.telrovik.editing.diy.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.telrovik.editing.diy.R;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends com.qmuiteam.qmui.arch.b {

    protected BaseActivity mActivity;
    protected Context context;
    // 控制dialog
    private QMUITipDialog tipDialog;
    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void initData();

    /**
     * True makes the status bar translucent. A subclass returns false to get a light-mode status
     * bar instead.
     */
    protected boolean useImmersive() {
        return true;
    }

    /**
     * The isRegistered guard makes repeat calls harmless, since EventBus rejects a second register
     * of the same subscriber.
     */
    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the back animation replaces the default exit transition.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1025) {
            turnSystemPermissionBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useImmersive()) {
            QMUIStatusBarHelper.translucent(this);
        } else {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
        context = this;
        mActivity = this;
        // 进入动画
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        //执行setContentView之前，所要做的的事情
        beforeSetContent();
        // The layout must be set before ButterKnife.bind, which finds the annotated views in it.
        // initData runs last so it can use those views.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initData();

    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no EventBus event reaches an activity that is
        // being destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // 隐藏dialog
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * 在setContentView之前，所要做的的事情
     */
    protected void beforeSetContent() {
    }


    /**
     * Shows a tip with icon type 3 and posts its dismissal on the given view 1000 ms later. The
     * view only supplies the delay.
     */
    protected void showTimedTip(View view, String msg) {
        QMUITipDialog.Builder tipDialogBuilder = new QMUITipDialog.Builder(this);
        tipDialogBuilder.setIconType(3);
        tipDialogBuilder.setTipWord(msg);
        tipDialog = tipDialogBuilder.create();
        tipDialog.show();
        view.postDelayed(()-> dismissTipDialog(), 1000);
    }

    private void dismissTipDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    protected void showTimedWarning(View view, String msg) {
        QMUITipDialog.Builder tipDialogBuilder = new QMUITipDialog.Builder(this);
        tipDialogBuilder.setIconType(4);
        tipDialogBuilder.setTipWord(msg);
        tipDialog = tipDialogBuilder.create();
        tipDialog.show();
        view.postDelayed(()-> dismissTipDialog(), 1000);
    }

    protected void showLoading(String msg) {
        // Dismisses any earlier loading dialog before building a new one, so repeat calls don't
        // stack loading dialogs.
        dismissLoadingDialog();
        loadingDialog = null;
        QMUITipDialog.Builder tipDialogBuilder = new QMUITipDialog.Builder(this);
        tipDialogBuilder.setIconType(1);
        tipDialogBuilder.setTipWord(msg);
        loadingDialog = tipDialogBuilder.create();
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void turnSystemPermissionBack() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }
}
