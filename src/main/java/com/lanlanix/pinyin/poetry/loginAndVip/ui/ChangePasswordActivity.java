/*
 * Lets a signed-in user change the password. The form is checked field by field, then both
 * passwords are encoded and posted to api/updatePsw with the current username. A 200 reply saves
 * the returned user with the new encoded password and closes the screen. Any other reply, or a
 * request error, keeps the screen open and shows a tip on the top bar. A progress dialog covers
 * the request, and both reply paths dismiss it.
 */
package com.lanlanix.pinyin.poetry.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.ViewIds;
import com.lanlanix.pinyin.poetry.media.BaseActivity;
import com.lanlanix.pinyin.poetry.util.PasswordEncoder;
import com.lanlanix.pinyin.poetry.util.UserManager;
import com.lanlanix.pinyin.poetry.loginAndVip.model.ApiModel;
import com.lanlanix.pinyin.poetry.loginAndVip.model.User;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;

import i.f.i.p;
import i.f.i.r;

import java.util.HashMap;

/**
 * 修改密码
 */
public final class ChangePasswordActivity extends BaseActivity {

    // Looks a view up once and keeps it for later calls
    public View findCachedViewById(int id) {
        // The map is built on first use; a view that is not found is stored as null and looked up
        // again next time.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Checks stop at the first failure and show its tip, in this order: empty old password, empty
     * new password, a new password under 6 characters, then a mismatched confirmation. For
     * example, a new password "abc12" has length 5, so it fails the length check and the
     * confirmation is never read.
     */
    private void validateAndUpdate() {
        String oldPassword = ((EditText) findCachedViewById(ViewIds.etPassword)).getText().toString();
        if (oldPassword.length() == 0) {
            showErrorTip(findCachedViewById(ViewIds.topBar), "请输入旧密码");
            return;
        }

        String newPassword = ((EditText) findCachedViewById(ViewIds.etPassword1)).getText().toString();
        if (newPassword.length() == 0) {
            showErrorTip(findCachedViewById(ViewIds.topBar), "请输入新密码");
            return;
        }

        if (newPassword.length() < 6) {
            showErrorTip(findCachedViewById(ViewIds.topBar), "新密码的长度不能少于6个字符");
            return;
        }

        String passwordAgain = ((EditText) findCachedViewById(ViewIds.etPassword2)).getText().toString();
        // Exact string comparison, so a trailing space in either field counts as a mismatch.
        if (!passwordAgain.equals(newPassword)) {
            showErrorTip(findCachedViewById(ViewIds.topBar), "密码不一致");
            return;
        }

        update(oldPassword, newPassword);
    }

    private void update(String oldPassword, String newPassword) {
        showDialog("请稍后...");
        // Encoded once and kept, so the value sent as newPsw is the same one later stored on the
        // saved user.
        String newPasswordEncoder = PasswordEncoder.encode(newPassword);
        r request = p.p("api/updatePsw");
        request.s("appid", "YOUR_APP_ID");
        request.s("username", UserManager.getInstance().getCurUser().getUsername());
        request.s("oldPsw", PasswordEncoder.encode(oldPassword));
        request.s("newPsw", newPasswordEncoder);
        f_2<ApiModel> lifeObservable = request.b(ApiModel.class).to(h_2.c(this));
        lifeObservable.a(new io.reactivex.rxjava3.functions.Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                dismissDialog();
                if (apiModel.getCode() == 200) {
                    Toast.makeText(ChangePasswordActivity.this,"密码修改成功",Toast.LENGTH_LONG).show();
                    // The returned user becomes the saved current user only after its password is
                    // set to the new encoded value.
                    User user = apiModel.getObj();
                    user.setPassword(newPasswordEncoder);
                    UserManager.getInstance().saveUser(user);
                    finish();
                } else {
                    // An empty or missing message falls back to a generic network tip; otherwise
                    // the server's own text is shown.
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        showSuccessTip(findCachedViewById(ViewIds.topBar), "网络异常，请重试！");
                    } else {
                        showSuccessTip(findCachedViewById(ViewIds.topBar), apiModel.getMsg());
                    }
                }
            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                dismissDialog();
                showSuccessTip(findCachedViewById(ViewIds.topBar), "密码修改失败");
            }
        });
    }

    @Override protected boolean isLightStatusBar() { return false; }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    /**
     * Titles the top bar, gives it a back button that closes the screen, and makes its background
     * fully transparent.
     */
    @Override
    protected void initData() {
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).setTitle("修改密码");
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        finish();
                    }
                });
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).setBackgroundAlpha(0);
    }

    /**
     * Only the submit button starts the update; a click on any other view passed here does
     * nothing.
     */
    public final void onItemBtnClick(View v) {
        if (v.equals((QMUIAlphaImageButton) findCachedViewById(ViewIds.submitButton))) {
            validateAndUpdate();
        }
    }

    private HashMap viewCache;

    public static final void dismissProgress(ChangePasswordActivity activity) { activity.dismissDialog(); }

    public static final void showTip(ChangePasswordActivity activity, View view, String message) { activity.showSuccessTip(view, message); }
}
