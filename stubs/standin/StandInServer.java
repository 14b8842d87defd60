// Stand-in for the app's server (and the WeChat sign-in / WeChat Pay v2 stand-ins), used by the start command and the tests.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accounts, orders and sign-in codes live in memory while the server runs; config, prices, the videos per category and
 * the pay api key come from stubs/standin/standin-data.json, read from the working directory (the project root under
 * Maven). Each listed video/<category>/<n>.mp4 answers with the placeholder video stubs/standin/placeholder.mp4.
 */
public final class StandInServer {
    private static final Gson GSON = new Gson();
    private static final Pattern XML_FIELD = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)]]>|([^<]*))</\\1>", Pattern.DOTALL);
    private static final Pattern VIDEO = Pattern.compile("/video/(\\d+)/(\\d+)\\.mp4");
    private static final String[] ORDER_FIELDS = {"appid", "mch_id", "nonce_str", "body", "out_trade_no", "total_fee",
            "spbill_create_ip", "notify_url", "trade_type"};

    private static final class Account { String pwd; final Map<String, Object> user = new LinkedHashMap<>(); }
    private static final class Order { final String totalFee; boolean paid; String account; Order(String totalFee) { this.totalFee = totalFee; } }
    private static final String[] TIERS = {"永久会员", "年度会员", "月度会员"};                  // index = vipType code

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, Account> accounts = new HashMap<>();      // appid + "\n" + username
    private final Map<String, Order> orders = new HashMap<>();          // out_trade_no
    private final Map<String, String[]> codes = new HashMap<>();        // code -> {openid, nickname}
    private final Map<String, String[]> tokens = new HashMap<>();       // access_token -> {openid, nickname}

    private StandInServer(int port) throws IOException {
        data = GSON.fromJson(new String(Files.readAllBytes(Paths.get("stubs/standin/standin-data.json")), StandardCharsets.UTF_8), JsonObject.class);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    /** What the WeChat app does when the user agrees to sign in: a one-time code for /sns/oauth2/access_token. */
    public synchronized String issueAuthCode(String openid, String nickname) {
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, new String[]{openid, nickname});
        return code;
    }

    /** Marks an order recorded by /pay/unifiedorder as paid (what WeChat Pay would report after the user pays). */
    public synchronized void markPaid(String orderNo) {
        Order order = orders.get(orderNo);
        if (order == null) throw new IllegalArgumentException("no such order: " + orderNo);
        order.paid = true;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        if (path.equals("/pay/unifiedorder")) {
            reply(ex, 200, "text/xml", unifiedOrder(body));
            return;
        }
        Matcher video = VIDEO.matcher(path);
        if (video.matches()) {
            JsonArray counts = data.getAsJsonArray("videos");                // videos per category, numbered from 1
            int category = Integer.parseInt(video.group(1)), n = Integer.parseInt(video.group(2));
            if (category < counts.size() && n >= 1 && n <= counts.get(category).getAsInt())
                reply(ex, 200, "video/mp4", Files.readAllBytes(Paths.get("stubs/standin/placeholder.mp4")));
            else reply(ex, 404, "text/plain", "not found");
            return;
        }
        Map<String, String> q = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        if (!"GET".equals(ex.getRequestMethod())) parseForm(body, q);
        Object answer;
        switch (path) {
            case "/api/queryConfigByKey": answer = result(200, "成功", data.getAsJsonObject("config").get(q.getOrDefault("key", ""))); break;
            case "/api/queryVipPriceByKey": answer = result(200, "成功", data.getAsJsonObject("vipPrices").get(q.getOrDefault("key", ""))); break;
            case "/api/doRegister": answer = register(q); break;
            case "/api/dologin": answer = login(q); break;
            case "/api/updatePsw": answer = updatePassword(q); break;
            case "/api/delAccount": answer = deleteAccount(q); break;
            case "/api/updateVip": answer = updateVip(q); break;
            case "/sns/oauth2/access_token": answer = accessToken(q); break;
            case "/sns/userinfo": answer = userInfo(q); break;
            default: reply(ex, 404, "text/plain", "not found"); return;
        }
        reply(ex, 200, "application/json", GSON.toJson(answer));
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        reply(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static Map<String, Object> result(int code, String msg, Object obj) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("obj", obj);
        return m;
    }

    private static String now(long plusDays) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + plusDays * 86400000L));
    }

    /** The account when appid, username and the (already encoded) password match, else null. */
    private Account account(Map<String, String> q, String pwdParam) {
        Account a = accounts.get(q.get("appid") + "\n" + q.get("username"));
        return a != null && a.pwd.equals(q.get(pwdParam)) ? a : null;
    }

    private Object register(Map<String, String> q) {
        String appid = q.get("appid"), username = q.get("username"), pwd = q.get("pwd");
        if (appid == null || username == null || pwd == null || username.isEmpty() || pwd.isEmpty()) return result(0, "参数错误", null);
        if (accounts.containsKey(appid + "\n" + username)) return result(1, "账号已存在", null);
        Account a = new Account();
        a.pwd = pwd;
        a.user.put("username", username);
        a.user.put("nickName", q.getOrDefault("nickName", username));
        a.user.put("loginType", q.get("loginType"));
        a.user.put("appid", appid);
        a.user.put("isVip", 0);
        a.user.put("createDate", now(0));
        accounts.put(appid + "\n" + username, a);
        return result(200, "注册成功", a.user);
    }

    private Object login(Map<String, String> q) {
        Account a = account(q, "pwd");
        return a == null ? result(0, "账号或密码错误", null) : result(200, "登录成功", a.user);
    }

    private Object updatePassword(Map<String, String> q) {
        Account a = account(q, "oldPsw");
        String newPsw = q.get("newPsw");
        if (a == null) return result(0, "旧密码错误", null);
        if (newPsw == null || newPsw.isEmpty()) return result(0, "新密码不能为空", null);
        a.pwd = newPsw;
        a.user.put("updateDate", now(0));
        return result(200, "密码修改成功", a.user);
    }

    private Object deleteAccount(Map<String, String> q) {
        if (account(q, "password") == null) return result(0, "账号或密码错误", null);
        accounts.remove(q.get("appid") + "\n" + q.get("username"));
        return result(200, "注销成功", null);
    }

    /** Membership only for the account's own password and an order of this server that WeChat Pay marked paid, for that tier's price, used by one account. */
    private Object updateVip(Map<String, String> q) {
        Account a = account(q, "psw");
        if (a == null) return result(0, "账号或密码错误", null);
        Order order = orders.get(q.getOrDefault("orderNo", ""));
        if (order == null) return result(0, "订单不存在", null);
        if (!order.paid) return result(0, "订单未支付", null);
        String vipType = q.getOrDefault("vipType", "");
        Integer days = vipType.equals("1") ? Integer.valueOf(365) : vipType.equals("2") ? Integer.valueOf(31) : null;
        if (days == null && !vipType.equals("0")) return result(0, "会员类型错误", null);
        boolean paidForTier = false;                                   // the order paid this tier's price (yuan * 100 = fen)
        for (Map.Entry<String, JsonElement> prices : data.getAsJsonObject("vipPrices").entrySet())
            for (JsonElement p : prices.getValue().getAsJsonArray())
                paidForTier |= TIERS[Integer.parseInt(vipType)].equals(p.getAsJsonObject().get("productName").getAsString())
                        && order.totalFee.equals(Integer.parseInt(p.getAsJsonObject().get("productPrice").getAsString()) * 100 + "");
        if (!paidForTier) return result(0, "订单金额与会员类型不符", null);
        String key = q.get("appid") + "\n" + q.get("username");
        if (order.account != null && !order.account.equals(key)) return result(0, "订单已被使用", null);
        order.account = key;
        a.user.put("isVip", 1);
        a.user.put("vipType", vipType);
        a.user.put("vipDay", days == null ? null : String.valueOf(days));
        a.user.put("vipDeadline", days == null ? null : now(days));
        a.user.put("orderNo", q.get("orderNo"));
        a.user.put("updateDate", now(0));
        return result(200, "会员开通成功", a.user);
    }

    private Object accessToken(Map<String, String> q) {
        // The appid, secret and grant_type parameters are ignored, and a code stays usable until
        // it is used, whereas WeChat checks the app's credentials and lets an unused code lapse
        // after a few minutes.
        String[] who = codes.remove(q.getOrDefault("code", ""));
        Map<String, Object> m = new LinkedHashMap<>();
        if (who == null) {
            m.put("errcode", 40029);
            m.put("errmsg", "invalid code");
            return m;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        // Tokens stay valid until the server stops even though expires_in says 7200 seconds, while
        // a WeChat access token lapses after that time.
        tokens.put(token, who);
        m.put("access_token", token);
        m.put("expires_in", 7200);
        // The refresh token is not stored and /sns/oauth2/refresh_token answers 404, so it cannot
        // renew an access token as WeChat's can.
        m.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        m.put("openid", who[0]);
        m.put("scope", "snsapi_userinfo");
        return m;
    }

    private Object userInfo(Map<String, String> q) {
        String[] who = tokens.get(q.getOrDefault("access_token", ""));
        Map<String, Object> m = new LinkedHashMap<>();
        if (who == null || !who[0].equals(q.get("openid"))) {
            m.put("errcode", 40001);
            m.put("errmsg", "invalid credential, access_token is invalid or not latest");
            return m;
        }
        // WeChat also returns province, city, country, privilege, sometimes unionid, and a real
        // avatar address; here only these four fields come back.
        m.put("openid", who[0]);
        m.put("nickname", who[1]);
        m.put("sex", 0);
        m.put("headimgurl", "");
        return m;
    }

    private String unifiedOrder(String xml) {
        Map<String, String> in = new TreeMap<>();
        Matcher m = XML_FIELD.matcher(xml);
        while (m.find()) in.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        String apiKey = data.get("payApiKey").getAsString();
        Map<String, String> out = new TreeMap<>();
        out.put("return_code", "SUCCESS");
        out.put("return_msg", "OK");
        out.put("appid", in.getOrDefault("appid", ""));
        out.put("mch_id", in.getOrDefault("mch_id", ""));
        out.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        String error = null;
        for (String field : ORDER_FIELDS) if (in.getOrDefault(field, "").isEmpty()) error = "缺少参数" + field;
        // sign_type is ignored, so only MD5 signatures pass, while WeChat Pay v2 also accepts
        // HMAC-SHA256 when sign_type asks for it.
        if (error == null && !sign(in, apiKey).equals(in.get("sign"))) error = "签名错误";
        // Only APP is accepted here; WeChat Pay also takes JSAPI, NATIVE and MWEB.
        if (error == null && !"APP".equals(in.get("trade_type"))) error = "trade_type错误";
        if (error == null) {
            // A repeated out_trade_no keeps its first fee and still answers SUCCESS with a fresh
            // prepay_id, where WeChat Pay rejects a repeat sent with different parameters.
            orders.putIfAbsent(in.get("out_trade_no"), new Order(in.get("total_fee")));
            out.put("result_code", "SUCCESS");
            out.put("trade_type", "APP");
            out.put("prepay_id", "wx" + UUID.randomUUID().toString().replace("-", ""));
        } else {
            out.put("result_code", "FAIL");
            out.put("err_code", error.equals("签名错误") ? "SIGNERROR" : "PARAM_ERROR");
            out.put("err_code_des", error);
        }
        out.put("sign", sign(out, apiKey));
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : out.entrySet()) sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
        return sb.append("</xml>").toString();
    }

    /** WeChat Pay v2 sign: uppercase hex MD5 of the sorted non-empty k=v pairs (sign left out) joined by &, plus "&key=" + apiKey. */
    static String sign(Map<String, String> fields, String apiKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (e.getKey().equals("sign") || e.getValue() == null || e.getValue().isEmpty()) continue;
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(apiKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in server listening on " + server.url());
    }
}
