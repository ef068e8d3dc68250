/*
 * Keeps view building and the first data load apart. N sets firstLoad and builds the view; Y calls
 * initData only while firstLoad is true and then clears it. The fragment also owns loading and tip
 * dialog fields, which onDestroy cancels together with EventBus unregistration, and it routes
 * request code 1025 to its own permission method.
 */
package com.telrovik.editing.diy.base;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment base: inflates getLayoutId, binds views, runs initData once per view, and cleans up
 * EventBus and dialogs.
 */
public abstract class BaseFragment extends com.qmuiteam.qmui.arch.c {

    protected FragmentActivity activity;
    /**
     * N sets this to true for each new view, and Y sets it to false after initData, which ties
     * initData to the view rather than to the fragment's life.
     */
    private boolean firstLoad = true;
    private QMUITipDialog tipDialog;
    private QMUITipDialog loadingDialog;


    /**
     * Inflates with no parent, binds ButterKnife to the new view, then calls initViews. This runs
     * every time the view is built, and the new view gets its initData.
     */
    @Override
    protected View N() {
        firstLoad = true;
        activity = getActivity();
        Context context = getContext();
        // Inflated with a null parent, so the layout params on the layout file's root are not
        // applied.
        View v = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        ButterKnife.bind(this, v);
        initViews();
        return v;
    }

    @Override
    protected void Y(View view) {
        super.Y(view);
        //每个视图只初始化一次数据
        if (firstLoad) {
            initData();
            firstLoad = false;
        }
    }

    protected abstract int getLayoutId();

    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void initViews() {

    }

    protected void initData() {

    }

    /**
     * Guarded like BaseActivity's version, so repeat calls from subclasses never register twice.
     */
    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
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
     * Replaces any shown loading dialog with a new icon type 1 dialog built on the host activity.
     */
    protected void showLoading(String msg) {
        dismissLoading();
        loadingDialog = null;
        QMUITipDialog.Builder tipDialogBuilder = new QMUITipDialog.Builder(getActivity());
        tipDialogBuilder.setIconType(1);
        tipDialogBuilder.setTipWord(msg);
        loadingDialog = tipDialogBuilder.create();
        loadingDialog.show();
    }

    protected void turnSystemPermissionBackFragment() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same 1025 routing as BaseActivity, but to the separate turnSystemPermissionBackFragment
        // method.
        if (requestCode == 1025) {
            turnSystemPermissionBackFragment();
        }
    }

}
