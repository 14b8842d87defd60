/*
 * Starts a WeChat sign-in in one step: init registers the app id, replaces the shared helper and
 * sends a snsapi_userinfo authorization request at once, and the answer later reaches the listener
 * kept on that helper.
 */
package com.lanlanix.pinyin.poetry.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends WeChat's login request; the answer arrives in wxapi.WXEntryActivity, which hands it to
 * the listener set here.
 */
public class WechatAuthHelper {
    private static WechatAuthHelper instance;
    private AuthListener authListener;

    public static void init(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
        // getInstance returns null until this runs, and each init makes a new helper, so a
        // listener set before a repeat call is dropped.
        instance = new WechatAuthHelper();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    public static WechatAuthHelper getInstance() {
        return instance;
    }

    public AuthListener getAuthListener() {
        return authListener;
    }

    public void setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
    }

    public interface AuthListener {
        void onSuccess(String code);

        void onCancel();

        void onFailure();
    }
}
