/*
 * Shows the signed-in user's profile and membership status, and handles the buttons on that
 * screen. initData sets up the top bar, then fills the user fields and the VIP fields from
 * UserManager's current user. Views are fetched through findViewCached, which keeps each found
 * view in a map. btnClick compares the clicked view with the cached views to pick an action: open
 * the password screen, start the VIP screen, log out, or confirm account deletion. Logging out and
 * a successful deletion both clear the session, post a UserEvent on the default EventBus and
 * finish the activity.
 */
package com.lanlanix.pinyin.poetry.loginAndVip.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.ViewIds;
import com.lanlanix.pinyin.poetry.loginAndVip.model.AdConfigModel;
import com.lanlanix.pinyin.poetry.loginAndVip.model.User;
import com.lanlanix.pinyin.poetry.loginAndVip.model.UserEvent;
import com.lanlanix.pinyin.poetry.media.BaseActivity;
import com.lanlanix.pinyin.poetry.util.UserManager;
import com.lanlanix.pinyin.poetry.util.VipTypeUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.h_2;

import kotlin.Pair;

import i.f.i.p;
import i.f.i.r;

import java.util.HashMap;

public final class UserActivity extends BaseActivity {

    /**
     * Maps a boxed view id to the View found for it, and is created lazily on the first
     * findViewCached call.
     */
    private HashMap viewCache;

    /**
     * Shows a progress dialog with an empty message, then builds the delete request from the
     * current user's username and password plus an app id. It passes two consumers, one for the
     * reply and one for errors, and both dismiss the progress dialog first.
     */
    private final void deleteAccount() {
        showDialog("");
        r request = p.p("api/delAccount");
        // Both user reads assume a current user is set, because a null user would throw a
        // NullPointerException on the getter call.
        User curUser = UserManager.getInstance().getCurUser();
        request.s("username", curUser.getUsername());
        request.s("appid", "YOUR_APP_ID");
        User curUser2 = UserManager.getInstance().getCurUser();
        request.s("password", curUser2.getPassword());
        request.b(AdConfigModel.class).to(h_2.c(this)).a(
                new io.reactivex.rxjava3.functions.Consumer<AdConfigModel>() {
                    @Override
                    public final void accept(AdConfigModel adConfigModel) {
                        UserActivity.this.dismissDialog();
                        // Only a code equal to SUCCESSCODE counts as deleted. Any other code keeps
                        // the session, shows the retry toast and leaves the activity open.
                        if (adConfigModel.getCode() == AdConfigModel.SUCCESSCODE) {
                            // The session is cleared before the UserEvent is posted and before
                            // finish(), matching the order used by the logout button.
                            UserManager.getInstance().logout();
                            org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                            Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                            UserActivity.this.finish();
                            return;
                        }
                        Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        // Any error from the request chain ends here and is reported with the same
                        // retry toast as a non-success code.
                        UserActivity.this.dismissDialog();
                        Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Asks for confirmation before deleting, with the terms text used as the dialog title. Cancel
     * only dismisses, while the delete action dismisses first and then starts deleteAccount.
     */
    private final void showDeleteAccountDialog() {
        com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder builder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(activity);
        builder.setTitle("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        builder.addAction("取消", CancelListener.INSTANCE);
        builder.addAction("注销", new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int index) {
                dialog.dismiss();
                UserActivity.this.deleteAccount();
            }
        });
        builder.show();
    }

    /**
     * Login type "1" shows the username in both text fields and reveals the change-password row.
     * Every other login type shows the nickname instead and hides that row, so only type "1" users
     * can reach ChangePasswordActivity from this screen.
     */
    private final void refreshUserInfo() {
        User curUser = UserManager.getInstance().getCurUser();
        if ("1".equals(curUser.getLoginType())) {
            TextView username = (TextView) findViewCached(ViewIds.username);
            username.setText(curUser.getUsername());
            TextView nick = (TextView) findViewCached(ViewIds.nick);
            nick.setText(curUser.getUsername());
            RelativeLayout changePassword = (RelativeLayout) findViewCached(ViewIds.changePassword);
            changePassword.setVisibility(View.VISIBLE);
            return;
        }
        TextView username2 = (TextView) findViewCached(ViewIds.username);
        username2.setText(curUser.getNickName());
        TextView nick2 = (TextView) findViewCached(ViewIds.nick);
        nick2.setText(curUser.getNickName());
        RelativeLayout changePassword2 = (RelativeLayout) findViewCached(ViewIds.changePassword);
        changePassword2.setVisibility(View.GONE);
    }

    /**
     * Fills the membership section from UserManager.isVip() and from the current user's VIP type
     * and day fields.
     */
    private final void refreshVipState() {
        User user = UserManager.getInstance().getCurUser();
        if (UserManager.getInstance().isVip()) {
            TextView continueVip = (TextView) findViewCached(ViewIds.continueVip);
            continueVip.setVisibility(View.GONE);
            TextView vipState = (TextView) findViewCached(ViewIds.vipState);
            vipState.setText("已开通会员");
            TextView vipType = (TextView) findViewCached(ViewIds.vipType);
            vipType.setText(VipTypeUtils.getVipTypeName(user.getVipType()));
            // VIP type "0" shows a long-term label, and the limit-day row's visibility is left as
            // previously set.
            if ("0".equals(user.getVipType())) {
                TextView vipAvailableDays = (TextView) findViewCached(ViewIds.vipAvailableDays);
                vipAvailableDays.setText("长期");
            } else if (TextUtils.isEmpty(user.getVipDay())) {
                RelativeLayout limitDayLayout = (RelativeLayout) findViewCached(ViewIds.limitDayLayout);
                limitDayLayout.setVisibility(View.GONE);
            } else {
                RelativeLayout limitDayLayout2 = (RelativeLayout) findViewCached(ViewIds.limitDayLayout);
                limitDayLayout2.setVisibility(View.VISIBLE);
                TextView vipAvailableDays2 = (TextView) findViewCached(ViewIds.vipAvailableDays);
                vipAvailableDays2.setText(user.getVipDay());
            }
        } else {
            // Non-members see the renew button, fixed default texts and "0" days, and the
            // limit-day row is not touched in this branch.
            TextView continueVip2 = (TextView) findViewCached(ViewIds.continueVip);
            continueVip2.setVisibility(View.VISIBLE);
            TextView vipState2 = (TextView) findViewCached(ViewIds.vipState);
            vipState2.setText("未开通会员");
            TextView vipType2 = (TextView) findViewCached(ViewIds.vipType);
            vipType2.setText("普通用户");
            TextView vipAvailableDays3 = (TextView) findViewCached(ViewIds.vipAvailableDays);
            vipAvailableDays3.setText("0");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    @Override
    protected void initData() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("个人中心");
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UserActivity.this.finish();
            }
        });
        // User info is filled before VIP state, and the two refreshes read the current user
        // independently.
        refreshUserInfo();
        refreshVipState();
    }

    /**
     * Returns the view for id, looking it up once and reusing it afterwards. A missing view is
     * stored as null, reads back as null, and is searched for again on the next call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Matches the clicked view by identity against the cached views in turn, and the first match
     * wins. A view that matches none of them does nothing.
     */
    public final void btnClick(View view) {
        if (view == findViewCached(ViewIds.changePassword)) {
            org.jetbrains.anko.c.a.c(this, ChangePasswordActivity.class, new Pair[0]);
        } else if (view == findViewCached(ViewIds.continueVip)) {
            // Registers a result callback and launches VipActivity. The VIP section is refreshed
            // only when VipActivity returns RESULT_OK, so cancelling leaves the shown state as it
            // was.
            getActivityResultRegistry().register("UserActivity.continueVip", new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>() {
                @Override
                public final void onActivityResult(androidx.activity.result.ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        UserActivity.this.refreshVipState();
                    }
                }
            }).launch(new Intent(this, VipActivity.class));
        } else if (view == findViewCached(ViewIds.logout)) {
            // Logout clears the session, notifies subscribers through a UserEvent, confirms with a
            // toast and closes this screen.
            UserManager.getInstance().logout();
            org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (view == findViewCached(ViewIds.deleteAccount)) {
            showDeleteAccountDialog();
        }
    }
}
