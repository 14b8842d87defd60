/*
 * Turns each WeChat authorization answer into one call on the listener held by WechatAuthHelper's
 * current helper, then closes.
 */
package com.lanlanix.pinyin.poetry.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanlanix.pinyin.poetry.util.WechatAuthHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat delivers the login answer here; it goes on to WechatAuthHelper's listener. The activity makes its own
 * IWXAPI, as WeChat may start it before anything else in the app ran.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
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
        // Keeps getIntent in step with the newest delivery instead of the intent the activity was
        // first started with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests sent from WeChat into the app are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatAuthHelper helper = WechatAuthHelper.getInstance();
        // Null before WechatAuthHelper.init has run in this process or before a listener is set;
        // the answer is then dropped, yet the activity still finishes.
        WechatAuthHelper.AuthListener listener = helper == null ? null : helper.getAuthListener();
        if (resp instanceof SendAuth.Resp && listener != null) {
            // ERR_OK carries the authorization code; user cancel and every other error code map to
            // onCancel and onFailure.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                listener.onSuccess(((SendAuth.Resp) resp).code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                listener.onCancel();
            } else {
                listener.onFailure();
            }
        }
        finish();
    }
}
