/*
 * Drives the account screens under Robolectric as a user would: every test starts at MineActivity,
 * taps views by id, fills fields, then reads tip dialogs, toasts, started intents and what
 * UserManager saved. Registration, login, password change and account removal go to the server
 * from TestSupport.server(), so tests wait with TestSupport.until for a screen to finish or a tip
 * to appear before asserting. setUp reloads UserManager so no user from an earlier test stays in
 * memory, and tearDown destroys the settings screen before stopping the server. The private
 * helpers wrap clicks, filling, started-intent checks and a recursive text search.
 */
package com.lanlanix.pinyin.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanlanix.pinyin.poetry.ViewIds.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlanix.pinyin.poetry.activity.AboutUsActivity;
import com.lanlanix.pinyin.poetry.activity.FeedbackActivity;
import com.lanlanix.pinyin.poetry.activity.MineActivity;
import com.lanlanix.pinyin.poetry.activity.PrivacyActivity;
import com.lanlanix.pinyin.poetry.config.AppConfig;
import com.lanlanix.pinyin.poetry.loginAndVip.model.User;
import com.lanlanix.pinyin.poetry.loginAndVip.model.UserEvent;
import com.lanlanix.pinyin.poetry.loginAndVip.ui.ChangePasswordActivity;
import com.lanlanix.pinyin.poetry.loginAndVip.ui.LoginActivity;
import com.lanlanix.pinyin.poetry.loginAndVip.ui.RegisterActivity;
import com.lanlanix.pinyin.poetry.loginAndVip.ui.UserActivity;
import com.lanlanix.pinyin.poetry.loginAndVip.ui.VipActivity;
import com.lanlanix.pinyin.poetry.util.PasswordEncoder;
import com.lanlanix.pinyin.poetry.util.UserManager;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/** Issue 6: accounts against the stand-in server, each job started from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Field ids in the order fill expects values: register takes account, password and its repeat;
     * login takes account and password; change takes old, new and repeated new password.
     */
    private static final int[] REGISTER = {et_account, et_password, et_password1}, LOGIN = {etAccount, etPassword},
            CHANGE = {etPassword, etPassword1, etPassword2};
    private StandInServer server;
    private ActivityController<MineActivity> settings;
    private MineActivity mine;

    @Before
    public void setUp() {
        server = TestSupport.server();
        um().reset(); // this test's fresh preferences: logged out
        settings = Robolectric.buildActivity(MineActivity.class, new Intent(RuntimeEnvironment.getApplication(), MineActivity.class));
        // setup runs create, start and resume, so the list rows exist for row() and the name is
        // drawn.
        mine = settings.setup().get();
    }

    @After
    public void tearDown() {
        settings.destroy(); // leaves EventBus
        server.stop();
    }

    /**
     * Logged out, the name and the VIP badge both open RegisterActivity, with isBuy false and
     * true; after registering they open UserActivity and VipActivity instead, and a WeChat user
     * shows its nickname.
     */
    @Test
    public void settingsScreen() {
        assertEquals("登录/注册", name());
        click(mine, tv_personal);
        assertFalse(started(mine, RegisterActivity.class).getBooleanExtra("isBuy", true));
        click(mine, iv_vip);
        assertTrue(started(mine, RegisterActivity.class).getBooleanExtra("isBuy", false));
        Class<?>[] rows = {RegisterActivity.class, FeedbackActivity.class, PrivacyActivity.class, AboutUsActivity.class, PrivacyActivity.class};
        for (int i = 0; i < rows.length; i++) {
            row(i);
            // Rows 2 and 4 both open PrivacyActivity, with type 0 and 1; the other rows carry no
            // type, so the default -1 comes back.
            assertEquals(i == 2 ? 0 : i == 4 ? 1 : -1, started(mine, rows[i]).getIntExtra("type", -1));
        }

        register("reader01", "secret1");
        assertEquals("reader01", name()); // login type "1": the username
        click(mine, tv_personal);
        started(mine, UserActivity.class);
        row(0);
        started(mine, UserActivity.class);
        click(mine, iv_vip);
        started(mine, VipActivity.class);

        User wechat = new User(); // what WeChat sign-in saves: login type "2" with a nickname
        wechat.setLoginType("2");
        wechat.setUsername("openid-1");
        wechat.setNickName("小明");
        um().saveUser(wechat);
        // saveUser posts nothing itself, so the event is sent here to make the settings screen
        // show the new user.
        EventBus.getDefault().post(new UserEvent());
        assertEquals("小明", name());
    }

    @Test
    public void registerChecksDuplicateBuyModeAndRestart() {
        RegisterActivity reg = open(tv_personal);
        // Each row fixes the previous row's problem, so tips[i] is the first check that still
        // fails: empty account, "abc" under 6 characters, empty password, short password,
        // mismatched repeat, then the unticked agreement.
        String[][] checks = {{"", "", ""}, {"abc", "", ""}, {"reader01", "", ""}, {"reader01", "abc", ""},
                {"reader01", "secret1", "secret2"}, {"reader01", "secret1", "secret1"}};
        String[] tips = {"请输入账号", "账号的长度不能少于6个字符", "请输入密码", "密码的长度不能少于6个字符", "密码不一致", "请阅读并勾选用户协议"};
        for (int i = 0; i < checks.length; i++) {
            fill(reg, REGISTER, checks[i]);
            click(reg, register);
            assertTrue(tip(tips[i]));
        }
        // Ticking the agreement clears the last check, so this tap reaches the server and the
        // screen finishes on success.
        click(reg, agreeLayout);
        click(reg, register);
        TestSupport.until(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reg).getNextStartedActivity()); // not in buy mode
        assertEquals("reader01", name());
        um().reset(); // a restart reads the user back
        assertEquals("reader01", um().getCurUser().getUsername());
        // The saved password is the hash, not the typed text.
        assertEquals(PasswordEncoder.encode("secret1"), um().getCurUser().getPassword());
        assertFalse(um().isVip());

        um().logout();
        // Opened from the VIP badge, so this is buy mode; reader01 is already on the server, so
        // the first try must fail and leave nobody logged in.
        reg = open(iv_vip);
        fill(reg, REGISTER, "reader01", "secret1", "secret1");
        click(reg, agreeLayout);
        click(reg, register);
        TestSupport.until(() -> tip("账号已存在"));
        assertFalse(um().isLogin());
        // The agreement stays ticked on this screen, so a new name alone lets registration go
        // through.
        fill(reg, REGISTER, "reader02", "secret1", "secret1");
        click(reg, register);
        TestSupport.until(reg::isFinishing);
        started(reg, VipActivity.class); // buy mode, not a member
    }

    @Test
    public void passwordLogin() {
        register("reader01", "secret1");
        um().logout();
        RegisterActivity reg = open(tv_personal);
        // The login screen is reached through the register screen's 密码登录 text, so logIn can later
        // hand its result back.
        LoginActivity login = openLogin(reg);
        String[] tips = {"请输入账号", "请输入密码", "请阅读并勾选用户协议"};
        // Login has no length check: the third row is complete and fails only on the unticked
        // agreement.
        String[][] checks = {{"", ""}, {"reader01", ""}, {"reader01", "secret1"}};
        for (int i = 0; i < checks.length; i++) {
            fill(login, LOGIN, checks[i]);
            click(login, loginButton);
            assertTrue(tip(tips[i]));
        }
        click(login, agreeLayout);
        fill(login, LOGIN, "reader01", "wrong12");
        click(login, loginButton);
        click(login, loginButton); // a double tap: the second loading dialog replaces the first
        TestSupport.until(() -> tip("账号或密码错误"));
        // No dialog may still be showing the loading text, so both loading dialogs from the double
        // tap were closed after the failure.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing() && withText(d.getWindow().getDecorView(), "正在登录...") != null);
        assertFalse(um().isLogin());

        logIn(reg, login, "reader01", "secret1");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PasswordEncoder.encode("secret1"), um().getCurUser().getPassword());
        assertEquals("reader01", name());
    }

    @Test
    public void userCentreLogoutAndDelete() {
        register("reader01", "secret1");
        UserActivity user = open(tv_personal);
        int[] ids = {username, nick, vipState, vipType, vipAvailableDays};
        // A new password account shows its username as nickname, no membership, the ordinary-user
        // type and 0 days left.
        String[] shown = {"reader01", "reader01", "未开通会员", "普通用户", "0"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(user, ids[i]));
        assertTrue(user.findViewById(changePassword).isShown() && user.findViewById(continueVip).isShown());
        click(user, continueVip);
        started(user, VipActivity.class);
        // Logging out closes the user centre at once, clears UserManager and puts the settings
        // name back.
        click(user, logout);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(user.isFinishing());
        assertFalse(um().isLogin());
        assertEquals("登录/注册", name());

        register("reader02", "secret2");
        user = open(tv_personal);
        click(user, deleteAccount);
        // The confirm dialog's button is found by its 注销 text and clicked.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注销").performClick();
        TestSupport.until(user::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(um().isLogin());
        assertEquals("登录/注册", name());
        register("reader02", "secret2"); // the server removed it: the name is free again
    }

    @Test
    public void changePassword() {
        register("reader01", "secret1");
        UserActivity user = open(tv_personal);
        click(user, changePassword);
        ChangePasswordActivity change = TestSupport.next(user);
        // As with registration, each row clears one more check: empty old password, empty new one,
        // a 3-character new one, then a repeat that differs.
        String[][] checks = {{"", "", ""}, {"secret1", "", ""}, {"secret1", "abc", ""}, {"secret1", "secret9", "secret8"}};
        String[] tips = {"请输入旧密码", "请输入新密码", "新密码的长度不能少于6个字符", "密码不一致"};
        for (int i = 0; i < checks.length; i++) {
            fill(change, CHANGE, checks[i]);
            click(change, submitButton);
            assertTrue(tip(tips[i]));
        }
        // A complete form with the wrong old password fails on the server, not in the screen's own
        // checks.
        fill(change, CHANGE, "wrong12", "secret9", "secret9");
        click(change, submitButton);
        TestSupport.until(() -> tip("旧密码错误"));
        fill(change, CHANGE, "secret1", "secret9", "secret9");
        click(change, submitButton);
        TestSupport.until(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // After the change UserManager keeps the hash of the new password.
        assertEquals(PasswordEncoder.encode("secret9"), um().getCurUser().getPassword());

        um().logout();
        RegisterActivity reg = open(tv_personal);
        LoginActivity login = openLogin(reg);
        click(login, agreeLayout);
        // Logging in with the new password after logout shows the server holds it too.
        logIn(reg, login, "reader01", "secret9");
    }

    @Test
    public void feedbackAboutAndDocuments() throws Exception {
        row(1);
        FeedbackActivity feedback = TestSupport.next(mine);
        // No text is entered, yet submitting thanks the user and closes the screen.
        click(feedback, tv_submit);
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());

        AppConfig.loadConfig(); // as the launcher does at start
        row(3);
        AboutUsActivity about = TestSupport.next(mine);
        assertEquals("V1.2", text(about, tv_app_version));
        assertEquals("客服QQ: " + mine.getString(R.string.customer_qq), text(about, tv_customer_service));

        String[] files = {"privacy", "agreement", "vip_agreement"}, titles = {"隐私政策", "用户协议", "会员协议"};
        // Types 0 and 1 come from settings rows 2 and 4; type 2 has no row among those checked, so
        // it is started directly. files and titles are indexed by type.
        for (int type = 0; type < 3; type++) {
            if (type == 2) PrivacyActivity.STARTER.start(mine, 2); // as the membership screen does
            else row(type == 0 ? 2 : 4);
            PrivacyActivity doc = TestSupport.next(mine);
            // The screen must show the matching asset file verbatim, read as UTF-8.
            try (InputStream in = doc.getAssets().open("doc/" + files[type] + ".txt")) {
                assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), text(doc, R.id.privacy_content));
            }
            assertEquals(titles[type], ((QMUITopBarLayout) doc.findViewById(R.id.privacy_top_bar)).getTitleView().getText().toString());
        }
    }

    private static UserManager um() {
        return UserManager.getInstance();
    }

    /**
     * tv_personal shows 登录/注册 when logged out, otherwise the username or, for a WeChat user, the
     * nickname.
     */
    private String name() {
        return text(mine, tv_personal);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Values pair with ids by index; fewer values than ids throws ArrayIndexOutOfBoundsException.
     */
    private static void fill(Activity a, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) ((TextView) a.findViewById(ids[i])).setText(values[i]);
    }

    /**
     * Each call takes the next intent off the shadow's queue, so calls must follow the order
     * screens were started; if none was started the intent is null and the call throws.
     */
    private static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * findViewHolderForAdapterPosition is null for a row that is not laid out, so only rows on
     * screen can be clicked.
     */
    private void row(int position) {
        ((RecyclerView) mine.findViewById(recycler_mine)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** What the settings screen opens from the given view. */
    private <T extends Activity> T open(int from) {
        click(mine, from);
        return TestSupport.next(mine);
    }

    /** Registers (and so logs in) through the register screen opened from the settings screen. */
    private void register(String account, String password) {
        RegisterActivity reg = open(tv_personal);
        fill(reg, REGISTER, account, password, password);
        click(reg, agreeLayout);
        click(reg, register);
        // Waits until the register screen closes before reading the saved user.
        TestSupport.until(reg::isFinishing);
        assertEquals(account, um().getCurUser().getUsername());
    }

    private static LoginActivity openLogin(RegisterActivity reg) {
        withText(reg.getWindow().getDecorView(), "密码登录").performClick();
        return TestSupport.next(reg);
    }

    /** Logs in, then hands the login screen's result back to the register screen, as Android does: both close. */
    private static void logIn(RegisterActivity reg, LoginActivity login, String account, String password) {
        fill(login, LOGIN, account, password);
        click(login, loginButton);
        TestSupport.until(login::isFinishing);
        assertEquals(account, um().getCurUser().getUsername());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // receiveResult matches the intent reg started login with to its request code and calls
        // reg's onActivityResult with RESULT_OK, which must close reg.
        shadowOf(reg).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        assertTrue(reg.isFinishing());
    }

    /** Whether the latest dialog (the tip) shows this text. */
    private static boolean tip(String text) {
        // Only the most recent dialog is searched, so a tip shown earlier is not seen.
        return withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    private static View withText(View view, String text) {
        // Depth-first search returning the first TextView whose text equals the string exactly;
        // null when none matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
