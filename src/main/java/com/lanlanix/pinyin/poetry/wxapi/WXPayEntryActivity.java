package com.lanlanix.pinyin.poetry.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanlanix.pinyin.poetry.loginAndVip.wechatpay.OnRequestListener;
import com.lanlanix.pinyin.poetry.loginAndVip.wechatpay.WechatPayTools;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat delivers the payment result here; it goes on to the listener WechatPayTools kept.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatPayTools.getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WechatPayTools.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        OnRequestListener listener = WechatPayTools.getListener();
        if (resp instanceof PayResp) {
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
