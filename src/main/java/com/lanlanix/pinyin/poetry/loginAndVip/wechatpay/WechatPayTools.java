/*
 * Builds a signed unified-order XML request from the order fields, posts it with OkHttp to
 * pay_url, and parses the XML reply. On success it signs a second parameter set into a PayReq and
 * sends that to the WeChat app. The listener is stored statically before the network call, so a
 * later order replaces it. Only failures are reported from this class; success is left to whoever
 * reads getListener.
 */
package com.lanlanix.pinyin.poetry.loginAndVip.wechatpay;

import android.app.Activity;
import android.util.Xml;

import com.lanlanix.pinyin.poetry.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * WeChat Pay (API v2) for apps: places the unified order with the pay server, then hands the
 * prepay id to WeChat; WeChat's result comes back to wxapi.WXPayEntryActivity, which answers the
 * listener kept here. Callbacks run on a background thread.
 */
public class WechatPayTools {
    /**
     * One client shared by all orders, so its connection pool and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Holds only the most recent order's listener. It is set before the request so that the later
     * payment result can reach it.
     */
    private static OnRequestListener listener;

    public static OnRequestListener getListener() {
        return listener;
    }

    public static void wechatPayUnifyOrder(Activity activity, final String appId, final String mchId, final String apiKey,
                                           WechatModel model, final OnRequestListener onRequestListener) {
        // The app is registered before any sendReq, so that WeChat accepts requests for this
        // appId.
        final IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, appId);
        wxapi.registerApp(appId);
        listener = onRequestListener;
        // A random UUID with its dashes removed gives 32 hex characters. The same value is reused
        // as noncestr in the second signature.
        final String nonce = UUID.randomUUID().toString().replace("-", "");
        // TreeMap keeps keys in ascending order. sign depends on this order, and it also fixes the
        // order of the XML elements.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("appid", appId);
        params.put("mch_id", mchId);
        params.put("nonce_str", nonce);
        params.put("body", model.getBody());
        params.put("out_trade_no", model.getOrderNo());
        params.put("total_fee", model.getAmount());
        params.put("spbill_create_ip", "127.0.0.1");
        params.put("notify_url", model.getNotifyUrl());
        params.put("trade_type", "APP");
        // The signature is computed before "sign" is in the map, so it never covers itself.
        params.put("sign", sign(params, apiKey));
        // Each entry becomes <key>value</key> inside <xml>, for example
        // <total_fee>990</total_fee>.
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : params.entrySet()) {
            xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
        }
        xml.append("</xml>");
        Request request = new Request.Builder()
                .url(activity.getString(R.string.pay_url))
                .post(RequestBody.create(xml.toString(), MediaType.get("text/xml; charset=utf-8")))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure reports -1, with the same message as a failed read below.
                onRequestListener.onCallback(-1, "网络异常，支付失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                Map<String, String> result;
                try (ResponseBody body = response.body()) {
                    // string() consumes the body, and try-with-resources closes it afterwards.
                    result = parseXml(body.string());
                } catch (IOException | XmlPullParserException e) {
                    onRequestListener.onCallback(-1, "网络异常，支付失败");
                    return;
                }
                // Both return_code and result_code must be SUCCESS. A missing key reads as null
                // and fails the check.
                if (!"SUCCESS".equals(result.get("return_code")) || !"SUCCESS".equals(result.get("result_code"))) {
                    onRequestListener.onCallback(-1, "下单失败，请重试");
                    return;
                }
                PayReq req = new PayReq();
                req.appId = appId;
                req.partnerId = mchId;
                req.prepayId = result.get("prepay_id");
                // The fixed package value for app payments; it is also part of the second
                // signature.
                req.packageValue = "Sign=WXPay";
                req.nonceStr = nonce;
                // Whole seconds since the epoch; for example, 1234567890123 ms becomes
                // "1234567890".
                req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                // The second signature uses different keys (noncestr, partnerid, prepayid and
                // others) but the same apiKey.
                TreeMap<String, String> signParams = new TreeMap<>();
                signParams.put("appid", req.appId);
                signParams.put("noncestr", req.nonceStr);
                signParams.put("package", req.packageValue);
                signParams.put("partnerid", req.partnerId);
                signParams.put("prepayid", req.prepayId);
                signParams.put("timestamp", req.timeStamp);
                req.sign = sign(signParams, apiKey);
                // On success nothing is reported here; the payment result comes later through the
                // stored listener. Only these two launch failures call back directly.
                if (!wxapi.isWXAppInstalled()) {
                    onRequestListener.onCallback(-1, "未安装微信");
                } else if (!wxapi.sendReq(req)) {
                    onRequestListener.onCallback(-1, "调起微信支付失败");
                }
            }
        });
    }

    // MD5 over the sorted non-empty k=v pairs joined by & plus "&key=" + apiKey, upper-case hex.
    private static String sign(TreeMap<String, String> params, String apiKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null and empty values are skipped. For example, {appid=A, body=B} with key K hashes
            // "appid=A&body=B&key=K".
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(apiKey);
        try {
            StringBuilder hex = new StringBuilder();
            // Hashing the UTF-8 bytes makes Chinese body text give the same digest everywhere.
            // Each byte becomes two upper-case hex digits, so 0x0a becomes "0A" and the result is
            // always 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 must be present on every Java platform, so this branch does not occur in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseXml(String xml) throws XmlPullParserException, IOException {
        Map<String, String> map = new HashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Depth 2 means the direct children of the root <xml>, so deeper tags are ignored. If
            // a tag repeats, its last value wins.
            if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                // nextText returns the element's text and leaves the parser on its end tag.
                map.put(parser.getName(), parser.nextText());
            }
        }
        return map;
    }
}
