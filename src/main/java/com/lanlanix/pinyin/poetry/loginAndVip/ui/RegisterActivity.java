/*
 * Runs the sign-up screen, which offers two ways to get an account. On the form path,
 * checkRegisterInput checks the account, password, confirmation and agreement checkbox, then
 * doRegister sends the user name and the PasswordEncoder-encoded password. On the WeChat path,
 * loginWithWechat gets an auth code, then requestAccessToken and requestUserInfo run before
 * registerWithWechat, which falls back to loginByPassword when the server answers code 1. Each
 * success branch stores the user with the encoded password, posts a UserEvent, passes VipActivity
 * to org.jetbrains.anko.c.a.c when buyFlag is set and the user is not VIP, and finishes. buyFlag
 * is read from the "isBuy" extra in initData, and views are looked up through the shared
 * viewCache.
 */
package com.lanlanix.pinyin.poetry.loginAndVip.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanlanix.pinyin.poetry.R;
import com.lanlanix.pinyin.poetry.ViewIds;
import com.lanlanix.pinyin.poetry.activity.PrivacyActivity;
import com.lanlanix.pinyin.poetry.media.BaseActivity;
import com.lanlanix.pinyin.poetry.util.PasswordEncoder;
import com.lanlanix.pinyin.poetry.util.UserManager;
import com.lanlanix.pinyin.poetry.util.WechatAuthHelper;
import com.lanlanix.pinyin.poetry.loginAndVip.model.ApiModel;
import com.lanlanix.pinyin.poetry.loginAndVip.model.User;
import com.lanlanix.pinyin.poetry.loginAndVip.model.UserEvent;
import com.lanlanix.pinyin.poetry.loginAndVip.wechatpay.WechatLoginModel;
import com.lanlanix.pinyin.poetry.loginAndVip.wechatpay.WechatUserInfo;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import i.f.i.p;
import i.f.i.r;

import java.util.Arrays;
import java.util.HashMap;

public final class RegisterActivity extends BaseActivity {
    /**
     * Used for the WeChat API registration in initData, for WechatAuthHelper.init, and as the
     * appid in the access-token URL; the secret goes only into that URL.
     */
    private final static String APP_ID = "YOUR_WECHAT_APP_ID";
    private final static String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    /**
     * Static holder for start, which launch and other callers use to open this screen with the
     * isBuy flag.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Copied from the "isBuy" extra at the end of initData, with false when the extra is absent,
     * and also passed on to LoginActivity; every success branch checks it together with getIsVip()
     * == 0.
     */
    private boolean buyFlag;
    /**
     * Maps a view id to the View found for it; findCachedView creates it on first use, and it
     * stays null until then.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so only one tip shows at a
     * time: empty account, account shorter than 6, empty password, password shorter than 6,
     * mismatched confirmation, then unticked agreement. Every failure goes to showErrorTip on
     * agreeLayout, and doRegister runs only when all of them pass.
     */
    private final void checkRegisterInput() {
        EditText editText = (EditText) findCachedView(ViewIds.et_account);
        final String account = editText.getText().toString();
        LinearLayout linearLayout;
        String message;
        // Length counts UTF-16 chars, so "abc" (3) fails the next branch with the 6-character tip,
        // while "abcdef" (6) passes on to the password checks.
        if (account.length() == 0) {
            linearLayout = (LinearLayout) findCachedView(ViewIds.agreeLayout);
            message = "请输入账号";
        } else if (account.length() < 6) {
            linearLayout = (LinearLayout) findCachedView(ViewIds.agreeLayout);
            message = "账号的长度不能少于6个字符";
        } else {
            EditText editText2 = (EditText) findCachedView(ViewIds.et_password);
            final String password = editText2.getText().toString();
            if (password.length() == 0) {
                linearLayout = (LinearLayout) findCachedView(ViewIds.agreeLayout);
                message = "请输入密码";
            } else if (password.length() < 6) {
                linearLayout = (LinearLayout) findCachedView(ViewIds.agreeLayout);
                message = "密码的长度不能少于6个字符";
            } else {
                EditText editText3 = (EditText) findCachedView(ViewIds.et_password1);
                // This is an exact equals comparison, so a trailing space or a different letter
                // case counts as a mismatch.
                if (!password.equals(editText3.getText().toString())) {
                    linearLayout = (LinearLayout) findCachedView(ViewIds.agreeLayout);
                    message = "密码不一致";
                } else {
                    ImageView imageView = (ImageView) findCachedView(ViewIds.agree);
                    // The checkbox state lives in the agree ImageView's selected flag, which
                    // onItemBtnClick toggles when agreeLayout is tapped.
                    if (!imageView.isSelected()) {
                        linearLayout = (LinearLayout) findCachedView(ViewIds.agreeLayout);
                        message = "请阅读并勾选用户协议";
                    } else {
                        // Only the raw password is passed here, because encoding happens inside
                        // doRegister. The early return skips the showErrorTip call below, whose
                        // locals are never assigned on this path.
                        doRegister(account, password);
                        return;
                    }
                }
            }
        }
        showErrorTip(linearLayout, message);
    }

    /**
     * Starts the chain of WeChat requests. The dialog shown here stays up through requestUserInfo
     * and registerWithWechat, and only the callback that ends the chain dismisses it.
     */
    private final void requestAccessToken(String code) {
        showDialog("正在登录...");
        // Arrays.copyOf only makes a 3-element copy for the varargs; the URL carries APP_ID,
        // APP_SECRET and the code delivered to the auth listener.
        String format = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", Arrays.copyOf(new Object[]{APP_ID, APP_SECRET, code}, 3));
        final f_2<WechatLoginModel> observable = p.k(format).b(WechatLoginModel.class).to(h_2.c(this));
        observable.a(new Consumer<WechatLoginModel>() {


            @Override
            public final void accept(WechatLoginModel response) {
                // On success the dialog is left showing, and the openid and token from the
                // response feed the user-info request.
                requestUserInfo(response.openid, response.access_token);
            }
        }, new Consumer<Throwable>() {


            @Override
            public final void accept(Throwable throwable) {
                dismissDialog();
                Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Follows the same pattern as requestAccessToken: it parses a WechatUserInfo, then hands off
     * to registerWithWechat unless the response carries an error code.
     */
    private final void requestUserInfo(String openid, String accessToken) {
        String format = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", Arrays.copyOf(new Object[]{accessToken, openid}, 2));
        final f_2<WechatUserInfo> observable = p.k(format).b(WechatUserInfo.class).to(h_2.c(this));
        observable.a(new Consumer<WechatUserInfo>() {
            @Override
            public final void accept(WechatUserInfo wechatUserInfo) {
                // A null or empty errcode counts as success, while any non-empty errcode ends the
                // chain with a toast and dismisses the dialog.
                if (wechatUserInfo.errcode != null) {
                    if (!(wechatUserInfo.errcode.length() == 0)) {
                        Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                        dismissDialog();
                        return;
                    }
                }
                RegisterActivity registerActivity = RegisterActivity.this;
                registerActivity.registerWithWechat(wechatUserInfo);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                dismissDialog();
                Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called from registerWithWechat when the account already exists. It opens no dialog of its
     * own and relies on the one shown in requestAccessToken, which each callback here dismisses.
     */
    private final void loginByPassword(final String username, String password) {
        // The encoded value is both sent as pwd and stored on the saved User, so the User saved
        // here never holds the raw input.
        final String encodedPwd = PasswordEncoder.encode(password);
        r param = p.p("api/dologin");
        param.s("appid", "YOUR_APP_ID");
        param.s("username", username);
        param.s("pwd", encodedPwd);
        final f_2<ApiModel> observable = param.b(ApiModel.class).to(h_2.c(this));
        observable.a(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                dismissDialog();
                // Only code 200 counts as success; any other code shows the server message, or a
                // generic network tip when the message is empty.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User obj = apiModel.getObj();
                    obj.setPassword(encodedPwd);
                    UserManager.getInstance().saveUser(obj);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                    // VipActivity is passed on only when the screen was opened with isBuy true and
                    // the returned user has getIsVip() == 0; finish() runs either way.
                    if (RegisterActivity.this.buyFlag && obj.getIsVip() == 0) {
                        org.jetbrains.anko.c.a.c(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    RegisterActivity registerActivity = RegisterActivity.this;
                    registerActivity.showTip((LinearLayout) registerActivity.findCachedView(ViewIds.agreeLayout), "网络异常，请重试！");
                } else {
                    RegisterActivity registerActivity2 = RegisterActivity.this;
                    registerActivity2.showTip((LinearLayout) registerActivity2.findCachedView(ViewIds.agreeLayout), apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                dismissDialog();
                RegisterActivity registerActivity = RegisterActivity.this;
                registerActivity.showTip((LinearLayout) registerActivity.findCachedView(ViewIds.agreeLayout), "登录失败");
            }
        });
    }

    /**
     * loginType "1" marks the form path, while registerWithWechat sends "2" plus a nickname to the
     * same endpoint.
     */
    private final void doRegister(final String username, String password) {
        showDialog("请稍后...");
        final String encodedPwd = PasswordEncoder.encode(password);
        r param = p.p("api/doRegister");
        param.s("appid", "YOUR_APP_ID");
        param.s("username", username);
        param.s("pwd", encodedPwd);
        param.s("loginType", "1");
        final f_2<ApiModel> observable = param.b(ApiModel.class).to(h_2.c(this));
        observable.a(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                dismissDialog();
                // Code 200 means success and code 1 shows the account-exists tip. Any other code
                // shows the server message, or the generic network tip if that message is empty.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                    User obj = apiModel.getObj();
                    obj.setPassword(encodedPwd);
                    UserManager.getInstance().saveUser(obj);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                    if (RegisterActivity.this.buyFlag && obj.getIsVip() == 0) {
                        org.jetbrains.anko.c.a.c(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                } else if (apiModel.getCode() == 1) {
                    RegisterActivity registerActivity = RegisterActivity.this;
                    registerActivity.showTip((LinearLayout) registerActivity.findCachedView(ViewIds.agreeLayout), "账号已存在");
                } else if (!TextUtils.isEmpty(apiModel.getMsg())) {
                    RegisterActivity registerActivity2 = RegisterActivity.this;
                    registerActivity2.showTip((LinearLayout) registerActivity2.findCachedView(ViewIds.agreeLayout), apiModel.getMsg());
                } else {
                    RegisterActivity registerActivity3 = RegisterActivity.this;
                    registerActivity3.showTip((LinearLayout) registerActivity3.findCachedView(ViewIds.agreeLayout), "网络异常，请重试！");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                dismissDialog();
                RegisterActivity registerActivity = RegisterActivity.this;
                registerActivity.showTip((LinearLayout) registerActivity.findCachedView(ViewIds.agreeLayout), "网络异常，请重试！");
            }
        });
    }

    /**
     * The openid serves as the user name and as the source of the password, so the same WeChat
     * user always produces the same credentials. When loginByPassword re-encodes the openid, it
     * sends the same pwd as this request did.
     */
    private final void registerWithWechat(WechatUserInfo wechatUserInfo) {
        final String openid = wechatUserInfo.openid;
        // Encoded the same way as a typed password, so the saved User and any later password login
        // match.
        final String encodedPwd = PasswordEncoder.encode(openid);
        r param = p.p("api/doRegister");
        param.s("appid", "YOUR_APP_ID");
        param.s("username", openid);
        param.s("pwd", encodedPwd);
        param.s("loginType", "2");
        param.s("nickName", wechatUserInfo.nickname);
        final f_2<ApiModel> observable = param.b(ApiModel.class).to(h_2.c(this));
        observable.a(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                // Unlike doRegister, dismissDialog is called inside the branches rather than
                // first, because on code 1 the dialog has to stay up for loginByPassword.
                if (apiModel.getCode() == 200) {
                    dismissDialog();
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User obj = apiModel.getObj();
                    obj.setPassword(encodedPwd);
                    UserManager.getInstance().saveUser(obj);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                    if (RegisterActivity.this.buyFlag && obj.getIsVip() == 0) {
                        org.jetbrains.anko.c.a.c(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                } else if (apiModel.getCode() == 1) {
                    // Account already exists: log in with the openid as both user name and password
                    loginByPassword(openid, openid);
                } else {
                    // Any other code ends the chain here, so the dialog is closed before the tip
                    // is shown.
                    dismissDialog();
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        RegisterActivity registerActivity2 = RegisterActivity.this;
                        registerActivity2.showTip((LinearLayout) registerActivity2.findCachedView(ViewIds.agreeLayout), "网络异常，请重试！");
                    } else {
                        RegisterActivity registerActivity3 = RegisterActivity.this;
                        registerActivity3.showTip((LinearLayout) registerActivity3.findCachedView(ViewIds.agreeLayout), apiModel.getMsg());
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                dismissDialog();
                RegisterActivity registerActivity = RegisterActivity.this;
                registerActivity.showTip((LinearLayout) registerActivity.findCachedView(ViewIds.agreeLayout), "网络异常，请重试！");
            }
        });
    }

    /**
     * Holds the start helper. The constructor taking DefaultConstructorMarker only delegates to
     * the private one, and the Companion field holds the instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A null context makes start do nothing. The "isBuy" key matches the extra that initData
         * reads with getBooleanExtra.
         */
        public final void start(Context context, boolean isBuy) {
            if (context != null) {
                org.jetbrains.anko.c.a.c(context, RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy", Boolean.valueOf(isBuy))});
            }
        }
    }

    /**
     * A static shortcut to Companion.start with the same arguments and the same null handling.
     */
    public static final void launch(Context context, boolean isBuy) {
        Companion.start(context, isBuy);
    }

    /**
     * Server responses and request failures are shown through showSuccessTip, while the input
     * checks in checkRegisterInput and loginWithWechat use showErrorTip.
     */
    private void showTip(View view, String message) {
        showSuccessTip(view, message);
    }

    /**
     * Will not start WeChat auth until the agreement box is ticked, and shows the same tip as the
     * form path. On success the listener passes the auth code to requestAccessToken; cancel and
     * failure only show a toast, because no dialog has been opened yet at that point.
     */
    private final void loginWithWechat() {
        ImageView imageView = (ImageView) findCachedView(ViewIds.agree);
        if (!imageView.isSelected()) {
            showErrorTip((LinearLayout) findCachedView(ViewIds.agreeLayout), "请阅读并勾选用户协议");
        } else {
            // Both the init call and the listener are set again on every tap that passes the
            // agreement check.
            WechatAuthHelper.init(this, APP_ID);
            WechatAuthHelper.getInstance().setAuthListener(new WechatAuthHelper.AuthListener() {
                @Override
                public void onSuccess(String code) {
                    RegisterActivity.this.requestAccessToken(code);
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
    }

    /**
     * Sets up the top bar with a back button that finishes, a password-login button that opens
     * LoginActivity with buyFlag, and a transparent background. It then registers APP_ID with the
     * WeChat API and finally reads buyFlag from the intent.
     */
    @Override
    protected void initData() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        Button passwordLogin = ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        passwordLogin.setTextColor(Color.parseColor("#212832"));
        passwordLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // buyFlag is read when the button is clicked, so it holds the value set at the end
                // of initData.
                LoginActivity.launcher.start(RegisterActivity.this, buyFlag);
            }
        });
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setBackgroundAlpha(0);
        WXAPIFactory.createWXAPI(this, APP_ID, false).registerApp(APP_ID);
        this.buyFlag = getIntent().getBooleanExtra("isBuy", false);
    }

    // Looks up views by id, caching the results
    public View findCachedView(int id) {
        // The map is created on first use, so nothing is allocated until some view is looked up.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A null result is stored as well, but since get returns null for it, that id is searched
        // again on every call.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Acts as the shared click handler. The two eye buttons toggle visibility of their password
     * field and then fall through to the end to move the caret, while every other view returns
     * right after its action.
     */
    public final void onItemBtnClick(View view) {
        final int editTextId;
        if (view == findCachedView(ViewIds.passwordOp)) {
            QMUIAlphaImageButton qMUIAlphaImageButton = (QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp);
            ImageButton imageButton = (QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp);
            // The selected flag holds the visibility state: selected shows plain text with the
            // show icon, and unselected masks the text with the hide icon.
            qMUIAlphaImageButton.setSelected(!imageButton.isSelected());
            ImageButton imageButton2 = (QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp);
            if (imageButton2.isSelected()) {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText editText = (EditText) findCachedView(ViewIds.et_password);
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText editText2 = (EditText) findCachedView(ViewIds.et_password);
                editText2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Kept so that the shared code after the if chain moves the caret of the field just
            // toggled.
            editTextId = ViewIds.et_password;
        } else if (view == findCachedView(ViewIds.password1Op)) {
            QMUIAlphaImageButton qMUIAlphaImageButton2 = (QMUIAlphaImageButton) findCachedView(ViewIds.password1Op);
            ImageButton imageButton3 = (QMUIAlphaImageButton) findCachedView(ViewIds.password1Op);
            qMUIAlphaImageButton2.setSelected(!imageButton3.isSelected());
            ImageButton imageButton4 = (QMUIAlphaImageButton) findCachedView(ViewIds.password1Op);
            if (imageButton4.isSelected()) {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_show);
                EditText editText3 = (EditText) findCachedView(ViewIds.et_password1);
                editText3.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
                EditText editText4 = (EditText) findCachedView(ViewIds.et_password1);
                editText4.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            editTextId = ViewIds.et_password1;
        } else {
            if (view == findCachedView(ViewIds.register)) {
                checkRegisterInput();
                return;
            } else if (view == findCachedView(ViewIds.wechatLogin)) {
                loginWithWechat();
                return;
            } else if (view == findCachedView(ViewIds.agreeLayout)) {
                // Flips the agree ImageView's selected flag and swaps the checkbox image to match;
                // checkRegisterInput and loginWithWechat both read this flag.
                ImageView imageView = (ImageView) findCachedView(ViewIds.agree);
                ImageView imageView2 = (ImageView) findCachedView(ViewIds.agree);
                imageView.setSelected(!imageView2.isSelected());
                ImageView imageView3 = (ImageView) findCachedView(ViewIds.agree);
                boolean isSelected = imageView3.isSelected();
                ((ImageView) findCachedView(ViewIds.agree)).setImageResource(isSelected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
                return;
            } else if (view != findCachedView(ViewIds.privacy)) {
                if (view == findCachedView(ViewIds.userAgreement)) {
                    PrivacyActivity.STARTER.start(this, 1);
                    return;
                }
                return;
            } else {
                PrivacyActivity.STARTER.start(this, 0);
                return;
            }
        }
        // Puts the caret after the last character, so typing continues at the end after the
        // transformation method has changed.
        EditText editText = (EditText) findCachedView(editTextId);
        editText.setSelection(editText.length());
    }
}
