/*
 * Gives fragments a shared setup. N inflates getLayoutId without a parent, binds views with
 * ButterKnife to that root and calls initViews before returning the root. Y then runs lazyInit
 * once per instance, guarded by needInit. onDestroy unregisters from the default EventBus and
 * cancels any dialog, and onActivityResult forwards request code 1025 to onSystemPermissionBack.
 */
package com.lanlanix.pinyin.poetry.media;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.c_2;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 基类Fragment
 */
public abstract class BaseFragment extends c_2 {

    private QMUITipDialog tipDialog;
    private QMUITipDialog dialog;
    protected FragmentActivity activity;
    /**
     * Starts true and is cleared after the first lazyInit, so later calls to Y on this instance
     * skip it.
     */
    private boolean needInit = true;

    @Override
    protected View N() {
        // Refreshed from getActivity every time N runs.
        activity = getActivity();
        getContext();
        // 布局
        View rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        // 绑定控件
        ButterKnife.bind(this, rootView);
        // 初始化
        initViews();
        // 返回
        return rootView;
    }

    @Override
    protected void Y(View rootView) {
        super.Y(rootView);
        // 只在首次执行
        if (needInit) {
            lazyInit();
            needInit = false;
        }
    }

    protected abstract int getLayoutId();

    protected void initViews() {}

    protected void lazyInit() {}

    protected void registerEventBus() {
        // The guard avoids the EventBus error raised when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 系统权限返回
     */
    protected void onSystemPermissionBack() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从系统权限设置页返回
        if (requestCode == 1025) {
            onSystemPermissionBack();
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
    }
}
