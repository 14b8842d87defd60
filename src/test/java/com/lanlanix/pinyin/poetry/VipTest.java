package com.lanlanix.pinyin.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlanix.pinyin.poetry.base.AdConfig;
import com.lanlanix.pinyin.poetry.loginAndVip.model.ApiModel;
import com.lanlanix.pinyin.poetry.loginAndVip.model.User;
import com.lanlanix.pinyin.poetry.loginAndVip.ui.RegisterActivity;
import com.lanlanix.pinyin.poetry.loginAndVip.ui.UserActivity;
import com.lanlanix.pinyin.poetry.loginAndVip.ui.VipActivity;
import com.lanlanix.pinyin.poetry.loginAndVip.ui.VipAdDialog;
import com.lanlanix.pinyin.poetry.loginAndVip.ui.VipAdListener;
import com.lanlanix.pinyin.poetry.loginAndVip.wechatpay.WechatPayTools;
import com.lanlanix.pinyin.poetry.util.PasswordEncoder;
import com.lanlanix.pinyin.poetry.util.UserManager;
import com.lanlanix.pinyin.poetry.wxapi.WXEntryActivity;
import com.lanlanix.pinyin.poetry.wxapi.WXPayEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import i.f.i.p;
import standin.StandInServer;

/** Issue 7: membership purchase, the member-or-ad dialog and WeChat login, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @Before
    public void loggedOut() {
        // UserManager is a singleton, so without this logout a user saved by an earlier test would
        // still be logged in. AdConfig is not reset here, so tests that rely on it set it
        // themselves.
        UserManager.getInstance().logout();
    }

    @Test
    public void paidOrderMakesMember() throws Exception {
        StandInServer server = TestSupport.server();
        try {
            signUp("reader01");
            // Set to true here so the assertFalse further down shows that the purchase turned ads
            // off.
            AdConfig.adsEnabled = true;
            UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
            user.findViewById(ViewIds.continueVip).performClick();
            // UserActivity starts VipActivity for a result. The same intent builds VipActivity and
            // is later handed back to receiveResult.
            ShadowActivity.IntentForResult started = shadowOf(user).getNextStartedActivityForResult();
            VipActivity vip = payWithoutWeChat(started.intent, true);
            server.markPaid(orderNo());
            fromWeChat(new PayResp(), WXPayEntryActivity.class);              // errCode 0: paid
            // The membership update runs as a background request, so the looper is run until
            // VipActivity finishes.
            TestSupport.until(vip::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
            assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
            assertTrue(UserManager.getInstance().isVip());
            assertEquals("1", UserManager.getInstance().getCurUser().getVipType());
            assertFalse(AdConfig.adsEnabled);
            // This delivers VipActivity's RESULT_OK back as Android would, and UserActivity then
            // redraws its membership state.
            shadowOf(user).receiveResult(started.intent, Activity.RESULT_OK, null);
            assertEquals("已开通会员", ((TextView) user.findViewById(ViewIds.vipState)).getText().toString());
            // A fresh VipActivity asked to pay again for a member shows a dialog instead of
            // starting an order.
            Robolectric.buildActivity(VipActivity.class).setup().get().findViewById(ViewIds.openVip).performClick();
            assertTrue(shows("您已经是会员了"));
        } finally {
            server.stop();
        }
    }

    /** WeChat says paid, but the stand-in never saw the order paid: api/updateVip refuses, VipActivity retries. */
    @Test
    public void unpaidOrderIsRefused() throws Exception {
        StandInServer server = TestSupport.server();
        try {
            signUp("reader02");
            // A plain intent with false keeps the preset lifelong tier (¥98).
            VipActivity vip = payWithoutWeChat(new Intent(RuntimeEnvironment.getApplication(), VipActivity.class), false);
            // Read before WeChat answers, while the pay listener still holds this order.
            String orderNo = orderNo();
            fromWeChat(new PayResp(), WXPayEntryActivity.class);
            // After 1.5 s of looper time the refused update is still being retried: the screen is
            // open and the user is not a member.
            TestSupport.idleFor(1500);
            assertFalse(vip.isFinishing() || UserManager.getInstance().isVip());
            // Out of retries, the first-commit code keeps the user as a member on this device only, flagged as failed.
            TestSupport.until(vip::isFinishing);
            User local = UserManager.getInstance().getCurUser();
            assertTrue(local.isOpenVipFaild() && orderNo.equals(local.getOrderNo()));
            assertEquals(0, p.p("api/dologin").s("appid", "YOUR_APP_ID").s("username", "reader02").s("pwd", local.getPassword())
                    .b(ApiModel.class).blockingFirst().getObj().getIsVip());
        } finally {
            server.stop();
        }
    }

    @Test
    public void priceLoadFailureOffersExitAndRetry() throws Exception {
        String[] answer = {null};                                  // null: HTTP 500
        HttpServer prices = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        prices.createContext("/", ex -> {
            byte[] body = answer[0] == null ? new byte[0] : answer[0].getBytes(StandardCharsets.UTF_8);
            // For HTTP 500 the length -1 declares no body, so the write of an empty array below
            // sends nothing.
            ex.sendResponseHeaders(answer[0] == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        prices.start();
        StandInServer server = TestSupport.server();
        try {
            // Every setDomain here is undone in finally with the app's server_url string, so later
            // tests are not left pointing at this server.
            p.setDomain("http://127.0.0.1:" + prices.getAddress().getPort() + "/");
            VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
            TestSupport.until(() -> shows("会员数据加载失败"));
            // A 200 answer with an empty product list must still count as a load failure.
            answer[0] = "{\"code\":200,\"obj\":[]}";
            click("重试");
            TestSupport.until(() -> shows("会员数据加载失败"));
            p.setDomain(server.url());
            click("重试");
            TestSupport.until(() -> "¥12".contentEquals(((TextView) vip.findViewById(ViewIds.price3)).getText()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            p.setDomain("http://127.0.0.1:" + prices.getAddress().getPort() + "/");
            answer[0] = "{\"code\":200,\"obj\":[{},{}]}";                 // two products instead of three
            VipActivity two = Robolectric.buildActivity(VipActivity.class).setup().get();
            TestSupport.until(() -> shows("会员数据加载失败"));
            // 退出 on the failure dialog finishes the screen rather than retrying.
            click("退出");
            assertTrue(two.isFinishing());
        } finally {
            p.setDomain(RuntimeEnvironment.getApplication().getString(R.string.server_url));
            prices.stop(0);
            server.stop();
        }
    }

    @Test
    public void memberOrAdDialog() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        VipAdListener listener = new VipAdListener() {
            @Override public void onVip() { calls.add("vip"); }
            @Override public void onShowAd() { calls.add("ad"); }
        };
        // The last argument is false here, which shows the watch-ad button; true hides it, as
        // checked further down.
        VipAdDialog.showVipAd(host, listener, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VipAdDialog && dialog.isShowing());
        dialog.findViewById(R.id.showAd).performClick();
        // Tapping showAd calls onShowAd exactly once and dismisses the dialog.
        assertTrue("[ad]".equals(calls.toString()) && !dialog.isShowing());

        VipAdDialog.showVipAd(host, listener, true);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.showAd).getVisibility());
        // Close dismisses without calling the listener, so the call list stays at [ad].
        dialog.findViewById(R.id.close).performClick();
        assertTrue("[ad]".equals(calls.toString()) && !dialog.isShowing());
        VipAdDialog.showVipAd(host, listener, false); // closing only closes, the ad offered or not
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.close).performClick();
        assertTrue("[ad]".equals(calls.toString()) && !dialog.isShowing());

        // Still logged out from the @Before step, so buying goes to RegisterActivity with isBuy
        // set to true.
        VipAdDialog.showVipAd(host, listener, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.buy).performClick();
        Intent register = shadowOf(host).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("isBuy", false));

        // With a logged-in non-member, buy opens VipActivity directly.
        User user = new User();
        user.setUsername("reader03");
        UserManager.getInstance().saveUser(user);
        VipAdDialog.showVipAd(host, listener, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.buy).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        user.setIsVip(1);
        // Kept before the call so the identity check below proves that no new dialog was shown.
        dialog = ShadowDialog.getLatestDialog();
        VipAdDialog.showVipAd(host, listener, false);
        // For a member, showVipAd calls onVip at once instead of offering the dialog.
        assertEquals("[ad, vip]", calls.toString());
        assertTrue(dialog == ShadowDialog.getLatestDialog() && !dialog.isShowing());
    }

    @Test
    public void wechatLoginRegistersThenLogsIn() {
        StandInServer server = TestSupport.server();
        try {
            for (int run = 0; run < 2; run++) {                          // a new WeChat account, then the same one again
                RegisterActivity register = registerScreen();
                // The agreement must be ticked before the WeChat button does anything; see the
                // next test.
                register.findViewById(ViewIds.agreeLayout).performClick();
                register.findViewById(ViewIds.wechatLogin).performClick();
                fromWeChat(auth(BaseResp.ErrCode.ERR_OK, server.issueAuthCode("o_wx_4711", "小明")), WXEntryActivity.class);
                TestSupport.until(register::isFinishing);
                assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
                User user = UserManager.getInstance().getCurUser();
                // Both runs must end with the same username, nickname and login type, whether the
                // account was just created or already existed.
                assertEquals("o_wx_4711 小明 2", user.getUsername() + " " + user.getNickName() + " " + user.getLoginType());
                // Logging out lets the second run start from the register screen again.
                UserManager.getInstance().logout();
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void wechatLoginNeedsAgreementAndReportsCancelAndFailure() {
        RegisterActivity register = registerScreen();
        // Without the agreement ticked, the tap only shows a tip dialog.
        register.findViewById(ViewIds.wechatLogin).performClick();
        assertTrue(shows("请阅读并勾选用户协议"));
        register.findViewById(ViewIds.agreeLayout).performClick();
        register.findViewById(ViewIds.wechatLogin).performClick();
        // Cancel and denial each end in their own toast. No server runs in this test, because
        // neither answer carries a code to exchange.
        fromWeChat(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null), WXEntryActivity.class);
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        fromWeChat(auth(BaseResp.ErrCode.ERR_AUTH_DENIED, null), WXEntryActivity.class);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing() || UserManager.getInstance().isLogin());
    }

    /** VipActivity with its prices loaded, a tier tapped (the year one, or the preset lifelong one) and 开通VIP tapped. */
    private static VipActivity payWithoutWeChat(Intent intent, boolean year) {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, intent).setup().get();
        TextView openVip = vip.findViewById(ViewIds.openVip);
        // The button showing ¥98 means the prices have loaded with the preset tier selected.
        TestSupport.until(() -> "¥98  开通VIP".contentEquals(openVip.getText()));
        if (year) {
            // Tapping the year tier moves the selection and changes the price on the button to
            // ¥48.
            vip.findViewById(ViewIds.vipLayout2).performClick();
            assertEquals("¥48  开通VIP", openVip.getText().toString());
            assertTrue(vip.findViewById(ViewIds.vipLayout2).isSelected() && !vip.findViewById(ViewIds.vipLayout1).isSelected());
        }
        openVip.performClick();
        TestSupport.until(() -> shows("未安装微信"));       // WeChat is not installed: the run ends in the listener's message
        assertFalse(UserManager.getInstance().isVip());
        return vip;
    }

    private static RegisterActivity registerScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // RegisterActivity.launch starts it from the host, and TestSupport.next builds it from
        // that recorded intent.
        RegisterActivity.launch(host, false);
        return TestSupport.next(host);
    }

    /**
     * Failure answers pass a null code.
     */
    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    /** A non-member account on the stand-in, logged in as the app keeps it (password encoded). */
    private static void signUp(String name) {
        // The same encoded password is sent to the server and kept locally, so
        // unpaidOrderIsRefused can log in again with it later.
        String pwd = PasswordEncoder.encode("secret1");
        User user = p.p("api/doRegister").s("appid", "YOUR_APP_ID").s("username", name).s("pwd", pwd).s("loginType", "1")
                .b(ApiModel.class).blockingFirst().getObj();
        // The password is set on the user that is saved locally, not taken from the server's
        // answer.
        user.setPassword(pwd);
        UserManager.getInstance().saveUser(user);
    }

    /** The order number VipActivity sent in the unified order, kept by its pay listener. */
    private static String orderNo() throws Exception {
        // Valid only after openVip was tapped, once WechatPayTools holds the anonymous pay
        // listener. Reflection reads the orderNo local it captured, since the listener offers no
        // getter.
        Object listener = WechatPayTools.getListener();
        Field field = listener.getClass().getDeclaredField("val$orderNo");
        field.setAccessible(true);
        return (String) field.get(listener);
    }

    /** WeChat's answer as WeChat sends it: the SDK's own message channel builds the intent (token, checksum). */
    private static void fromWeChat(BaseResp resp, Class<? extends Activity> entry) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token marks the bundle as a message from WeChat; the entry activities check it
        // before handling the answer.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        // send starts the entry activity from the application context, so the intent is taken from
        // the application's shadow.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Each entry activity handles the answer and finishes straight away.
        assertTrue(Robolectric.buildActivity(entry, intent).setup().get().isFinishing());
    }

    /** The latest dialog (tip dialogs included) shows the text. */
    private static boolean shows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked, and only while it is showing; an older dialog
        // with the same text does not count.
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    private static void click(String text) {
        // If the text is not found, find returns null and the click throws, which fails the test.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /**
     * Tests the view itself, then its children depth-first, returning the first TextView whose
     * text matches exactly.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
