/*
 * Turns each WeChat payment answer into one onCallback on the listener WechatPayTools holds, then
 * closes; only PayResp answers are passed on.
 */
package com.lanlanix.pinyin.poetry.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanlanix.pinyin.poetry.loginAndVip.wechatpay.OnRequestListener;
import com.lanlanix.pinyin.poetry.loginAndVip.wechatpay.WechatPayTools;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat delivers the payment result here; it goes on to the listener WechatPayTools kept. The activity makes its
 * own IWXAPI, as WeChat may start it before anything else in the app ran.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this delivery rather than the starting intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Null when nothing is stored with WechatPayTools; the result is then dropped and the
        // activity still finishes.
        OnRequestListener listener = WechatPayTools.getListener();
        if (resp instanceof PayResp && listener != null) {
            // 0 is the SDK's success code and -2 its user-cancel code; any other errCode is
            // reported as -1 with the failure text 支付失败.
            if (resp.errCode == 0) {
                listener.onCallback(0, "支付成功");
            } else if (resp.errCode == -2) {
                listener.onCallback(-2, "支付已取消");
            } else {
                listener.onCallback(-1, "支付失败");
            }
        }
        finish();
    }
}
