/*
 * Signs a user in with account and password and reports success to the screen that opened it. The
 * form needs both fields and a ticked agreement box before the encoded password is posted to
 * api/dologin. A 200 reply saves the returned user and posts a UserEvent on the default EventBus.
 * It then passes VipActivity to the c.a.c call when launched in buy mode for a non-member, sets
 * RESULT_OK and closes. Launcher starts the screen for a result, passes the buy flag as an extra,
 * and finishes the caller when RESULT_OK comes back.
 */
package com.lanlanix.pinyin.poetry.loginAndVip.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.ViewIds;
import com.lanlanix.pinyin.poetry.activity.PrivacyActivity;
import com.lanlanix.pinyin.poetry.media.BaseActivity;
import com.lanlanix.pinyin.poetry.util.PasswordEncoder;
import com.lanlanix.pinyin.poetry.util.UserManager;
import com.lanlanix.pinyin.poetry.loginAndVip.model.ApiModel;
import com.lanlanix.pinyin.poetry.loginAndVip.model.User;
import com.lanlanix.pinyin.poetry.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

import i.f.i.p;
import i.f.i.r;

import java.util.HashMap;

/**
 * 登录
 */
public final class LoginActivity extends BaseActivity {

    /**
     * Read from the isBuy extra in initData and false when the extra is absent; decides whether a
     * non-member is passed on to VipActivity after login.
     */
    private boolean isBuy;

    /**
     * Shared entry point, so callers use LoginActivity.launcher.start instead of building the
     * intent themselves.
     */
    public static final LoginActivity.Launcher launcher = new LoginActivity.Launcher(null);

    public static final class Launcher {
        private Launcher() {}

        /**
         * Public constructor that only delegates to the private one; the marker argument is
         * ignored, which is why the shared instance passes null.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(final ComponentActivity context, boolean isBuy) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("isBuy", isBuy);
            // Registers a result handler on the caller's ActivityResultRegistry under a fixed key
            // and launches a copy of the intent through it; the caller is finished only if login
            // returns RESULT_OK.
            context.getActivityResultRegistry().register("LoginActivity.Launcher",
                    new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                    new LoginActivity.Launcher.ResultCallback(context)
            ).launch(new Intent(intent));
        }

        // Closes the calling screen once login has succeeded
        static final class ResultCallback<O> implements ActivityResultCallback<ActivityResult> {
            final ComponentActivity activity;
            ResultCallback(ComponentActivity activity) { this.activity = activity; }
            @Override
            public final void onActivityResult(ActivityResult it) {
                // RESULT_OK is set by login before it finishes.
                if (it.getResultCode() == Activity.RESULT_OK) { this.activity.finish(); }
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty account, empty password, then an
     * unticked agreement box, each with its tip anchored on agreeLayout. Unlike the
     * change-password screen, there is no minimum length here.
     */
    private void validateAndLogin() {
        String userCode = ((EditText) findCachedViewById(ViewIds.etAccount)).getText().toString();
        if (userCode.length() == 0) {
            showErrorTip(findCachedViewById(ViewIds.agreeLayout), "请输入账号");
            return;
        }
        String password = ((EditText) findCachedViewById(ViewIds.etPassword)).getText().toString();
        if (password.length() == 0) {
            showErrorTip(findCachedViewById(ViewIds.agreeLayout), "请输入密码");
            return;
        }
        // The box's selected state is the agreement flag; onItemBtnClick toggles it when
        // agreeLayout is tapped.
        ImageView agreement = (ImageView) findCachedViewById(ViewIds.agreeCheck);
        if (!agreement.isSelected()) {
            showErrorTip(findCachedViewById(ViewIds.agreeLayout), "请阅读并勾选用户协议");
        } else {
            login(userCode, password);
        }
    }

    private void login(String userCode, String password) {
        showDialog("正在登录...");
        // Final so the success handler can store on the saved user the same encoded value that was
        // sent as pwd.
        final String encodePassword = PasswordEncoder.encode(password);
        r request = p.p("api/dologin");
        request.s("appid", "YOUR_APP_ID");
        request.s("username", userCode);
        request.s("pwd", encodePassword);
        f_2<ApiModel> lifeObservable = request.b(ApiModel.class).to(h_2.c(this));
        lifeObservable.a(new io.reactivex.rxjava3.functions.Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                dismissDialog();
                if (apiModel.getCode() == 200) {
                    Toast.makeText(LoginActivity.this,"登录成功",Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    user.setPassword(encodePassword);
                    UserManager.getInstance().saveUser(user);
                    // Lets any EventBus subscribers react to the new login; the posted event
                    // carries no data.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                    // Only buy mode together with isVip == 0 leads to VipActivity; for example, a
                    // member logging in from a purchase prompt skips it and just returns.
                    if (LoginActivity.isBuyMode(LoginActivity.this) && user.getIsVip() == 0) {
                        org.jetbrains.anko.c.a.c(LoginActivity.this, VipActivity.class, new Pair[0]);
                    }
                    // Set before finish so the Launcher callback sees RESULT_OK and closes the
                    // caller, even when VipActivity was passed on just above.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // Falls back to a generic network tip when the server gives no message.
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        showSuccessTip(findCachedViewById(ViewIds.agreeLayout), "网络异常，请重试！");
                    } else {
                        showSuccessTip(findCachedViewById(ViewIds.agreeLayout), apiModel.getMsg());
                    }
                }
            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                dismissDialog();
                showSuccessTip(findCachedViewById(ViewIds.agreeLayout), "登录失败");
            }
        });
    }

    @Override protected boolean isLightStatusBar() { return true; }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    /**
     * Adds a back button that closes the screen, makes the top bar background transparent, then
     * reads the buy flag from the intent.
     */
    @Override
    protected void initData() {

        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        finish();
                    }
                });
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).setBackgroundAlpha(0);
        this.isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    public final void onItemBtnClick(View v) {
        // Password eye button: each tap flips its selected state. Selected shows plain text with
        // the show icon, and unselected masks the text with the hide icon.
        if (v.equals((QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp))) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp);
            passwordOp.setSelected(!((QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp)).isSelected());
            QMUIAlphaImageButton passwordOp2 = (QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp);
            if (passwordOp2.isSelected()) {
                ((QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText passwordEditText = (EditText) findCachedViewById(ViewIds.etPassword);
                passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText editText2 = (EditText) findCachedViewById(ViewIds.etPassword);
                editText2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // The cursor is moved to the end of the text after the switch, so typing continues
            // after the last character.
            EditText editText3 = (EditText) findCachedViewById(ViewIds.etPassword);
            editText3.setSelection(editText3.length());
        } else if (v.equals((QMUIAlphaImageButton) findCachedViewById(ViewIds.loginButton))) {
            validateAndLogin();
        } else if (v.equals((LinearLayout) findCachedViewById(ViewIds.agreeLayout))) {
            ImageView agree = (ImageView) findCachedViewById(ViewIds.agreeCheck);
            agree.setSelected(!((ImageView) findCachedViewById(ViewIds.agreeCheck)).isSelected());
            ImageView agree2 = (ImageView) findCachedViewById(ViewIds.agreeCheck);
            boolean agreeSelected = agree2.isSelected();
            ((ImageView) findCachedViewById(ViewIds.agreeCheck)).setImageResource(
                agreeSelected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (v.equals((TextView) findCachedViewById(ViewIds.privacyText))) {
            // Opens PrivacyActivity with 0 for the privacy text and 1 for the agreement text
            // below.
            PrivacyActivity.STARTER.start(this, 0);
        } else if (v.equals((TextView) findCachedViewById(ViewIds.agreementText))) {
            PrivacyActivity.STARTER.start(this, 1);
        }
    }

    // Looks a view up once and keeps it for later calls
    public View findCachedViewById(int id) {
        // Creates the cache lazily; a null lookup result is cached as null, so that id is searched
        // again on the next call.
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

    private HashMap viewCache;

    public static final void dismissProgress(LoginActivity activity) { activity.dismissDialog(); }

    /**
     * Used by the login success handler to read the buy flag.
     */
    public static final boolean isBuyMode(LoginActivity activity) { return activity.isBuy; }

    public static final void showTip(LoginActivity activity, View view, String message) { activity.showSuccessTip(view, message); }
}
