/*
 * Provides a shared base for screens. onCreate sets the status bar mode from isLightStatusBar,
 * stores the activity as both context and activity, and applies the enter transition. It then
 * calls beforeSetContentView, inflates getLayoutId, binds views with ButterKnife and only then
 * calls initData, so subclasses can use bound views inside initData. Two dialog slots are kept:
 * dialog holds the loading dialog, and tipDialog holds the latest short tip. onDestroy unregisters
 * from the default EventBus and cancels both dialogs.
 */
package com.lanlanix.pinyin.poetry.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.lanlanix.pinyin.poetry.R;
import com.qmuiteam.qmui.arch.b_2;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import common.ui.util.statusbar.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 基类Activity
 */
public abstract class BaseActivity extends b_2 {

    /**
     * Set to this in onCreate, so it is null until onCreate runs.
     */
    protected BaseActivity activity;
    protected Context context;
    /**
     * Loading dialog from showDialog or showUncancelableDialog; only one is kept, because each
     * call dismisses the previous one first.
     */
    private QMUITipDialog dialog;
    /**
     * Holds only the most recent tip; an earlier tip still closes through its own delayed dismiss.
     */
    private QMUITipDialog tipDialog;

    protected abstract int getLayoutId();

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected abstract void initData();

    protected boolean isLightStatusBar() {
        return true;
    }

    /**
     * Registration is opt-in for subclasses. The isRegistered check makes repeated calls harmless,
     * since EventBus rejects registering the same subscriber twice.
     */
    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Hook that runs after the status bar and enter transition are set but before the layout is
     * inflated.
     */
    protected void beforeSetContentView() {}

    /**
     * 展示tip，1秒后自动关闭
     */
    protected void showSuccessTip(View view, String message) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        builder.setTipWord(message);
        tipDialog = builder.create();
        tipDialog.show();
        // Each tip closes 1000 ms after it shows, through the given view's handler.
        view.postDelayed(tipDialog::dismiss, 1000);
    }

    /**
     * 展示对话框
     */
    protected void showDialog(String message) {
        // A new dialog replaces the one still showing.
        dismissDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(message);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * 展示不可取消的对话框
     */
    protected void showUncancelableDialog(String message) {
        dismissDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(message);
        dialog = builder.create(false);
        dialog.show();
    }

    /**
     * 展示tip，1秒后自动关闭
     */
    protected void showErrorTip(View view, String message) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(message);
        tipDialog = builder.create();
        tipDialog.show();
        // Like the success tip, it closes after 1000 ms through the view's handler.
        view.postDelayed(tipDialog::dismiss, 1000);
    }

    /**
     * 系统权限返回
     */
    protected void onSystemPermissionBack() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the back_enter/back_exit pair replaces the default closing
        // transition.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从系统权限设置页返回
        if (requestCode == 1025) {
            // Only request code 1025 reaches this hook; every other code is handled by super
            // alone.
            onSystemPermissionBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isLightStatusBar()) {
            StatusBarUtils.setLightMode(this);
        } else {
            StatusBarUtils.setDarkMode(this);
        }
        // Assigned before beforeSetContentView and initData so both hooks can use these fields.
        context = this;
        activity = this;
        // 跳转动画
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        beforeSetContentView();
        // 布局
        setContentView(getLayoutId());
        // Must follow setContentView, because ButterKnife looks views up in the inflated layout;
        // initData runs next with the fields already bound.
        ButterKnife.bind(this);
        // 初始化
        initData();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Cancelling and clearing the fields releases both dialogs once the activity is gone.
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

}
