/*
 * Non-cancellable dialog that offers a non-member two options: buy VIP, or watch an ad reported
 * back through VipAdListener. showVipAd skips the dialog for VIP users and calls onVip directly.
 * onCreate sets the layout, binds the three buttons and blocks outside taps. show also blocks the
 * back key and reapplies the ad button's visibility from hideAd. Each button dismisses the dialog
 * after its action.
 */
package com.lanlanix.pinyin.poetry.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.util.UserManager;

/**
 * 开通会员或观看广告弹窗
 */
public class VipAdDialog extends Dialog  {
    // 按钮组件
    private ImageView buyButton;
    private ImageView showAdButton;
    private ImageView closeButton;

    // 是否隐藏继续查看广告
    private final boolean hideAd;

    /**
     * Used only by onAdClick, which skips a null listener.
     */
    public VipAdListener listener;

    public VipAdDialog(Context context, VipAdListener listener, boolean hideAd) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.hideAd = hideAd;
    }

    private void initViews() {
        buyButton = findViewById(R.id.buy);
        showAdButton = findViewById(R.id.showAd);
        closeButton = findViewById(R.id.close);
        showAdButton.setVisibility(hideAd ? View.GONE : View.VISIBLE);
    }

    private void bindClickListeners() {
        showAdButton.setOnClickListener(this::onAdClick);
        buyButton.setOnClickListener(this::onBuyClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * Signed-in users go straight to VipActivity, while others are sent to registration, with true
     * passed to RegisterActivity.launch.
     */
    private void onBuyClick(View v) {
        UserManager manager = UserManager.getInstance();
        if (manager.isLogin()) {
            getContext().startActivity(new Intent(getContext(), VipActivity.class));
        } else {
            RegisterActivity.launch(getContext(), true);
        }
        dismiss();
    }

    private void onAdClick(View v) {
        // Together with the hidden button, this check lets onShowAd fire only when the ad option
        // is offered.
        if (!hideAd && listener != null) {
            listener.onShowAd();
        }
        dismiss();
    }

    // 会员直接回调，否则弹出对话框
    public static void showVipAd(Context context, VipAdListener listener, boolean hideAd) {
        UserManager manager = UserManager.getInstance();
        // The listener must be non-null for VIP users, since it is called without a check.
        if (manager.isVip()) {
            listener.onVip();
        } else {
            new VipAdDialog(context, listener, hideAd).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_vip);
        setCanceledOnTouchOutside(false);
        initViews();
        bindClickListeners();
    }

    @Override
    public void show() {
        // On first display super.show creates the dialog, which runs onCreate before the lines
        // below, so initViews finds the inflated views.
        super.show();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initViews();
    }
}
