/*
 * Stand-in server: the game platform's sign-in, user-centre and billing API (endpoint ids "<ct>/<ac>"
 * of the route, "third/..." for the api3 host), the QR-code service (wxCode) and the game show-info
 * query (info/res).
 * Every enveloped request is decoded, its sign checked, and answered in the shape the client
 * parses, with data signed the way ResponseData.validateSign checks; refusals carry the codes the
 * client maps (MrConstants).
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class SdkEndpoints {

    // Codes of the client's MrConstants
    static final int OK = 0;
    static final int E_ACCOUNT_FORMAT = 101;
    static final int E_PHONE_FORMAT = 102;
    static final int E_ACCOUNT_EXIST = 103;
    static final int E_PHONE_EXIST = 104;
    static final int E_PASSWORD_FORMAT = 105;
    static final int E_ACCOUNT_NO_EXIST = 106;
    static final int E_PASSWORD_ERROR = 107;
    static final int E_TOKEN_ERROR = 108;
    static final int E_ACCOUNT_OR_PASSWORD_NULL = 109;
    static final int E_LOGIN_ERROR_MULTI = 110;
    static final int E_ACCOUNT_ABNORMAL = 111;
    static final int E_CURRENT_ACCOUNT_ALREADY_BOUND = 112;
    static final int E_CURRENT_PHONE_ALREADY_BOUND = 113;
    static final int E_PHONE_NO_EXIST = 114;
    static final int E_CODE_SEND_MULTI = 121;
    static final int E_CODE_ERROR = 1001;
    // The stand-in's own codes (the client shows them raw as "code : msg")
    static final int E_BAD_REQUEST = 400;
    static final int E_BAD_SIGN = 401;
    static final int E_NOT_FOUND = 404;
    static final int E_NO_PRODUCT = 3001;
    static final int E_BAD_CHANNEL = 3002;
    static final int E_NO_ORDER = 3003;
    /** orderState of an order not settled yet: -1, so the client keeps asking. */
    static final int ORDER_PENDING = -1;
    /** The QR-code service's success code. */
    static final int WX_OK = 10000;

    static final String WX_APPID = "YOUR_WX_APPID";

    static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    static final Pattern USERNAME = Pattern.compile("^(?=.*[A-Za-z])[A-Za-z0-9_]{6,20}$");
    static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,20}$");
    static final Pattern FULLNAME = Pattern.compile("^([\\u4e00-\\u9fa5·]{2,20}|[A-Za-z][A-Za-z .·]{1,39})$");

    private static final Map<String, String> ROUTES = new HashMap<String, String>();

    static {
        route("api.game-sdk.example", "/sdk/", "user", "init", "user/init");
        route("api.game-sdk.example", "/sdk/", "user", "activate", "user/activate");
        route("api.game-sdk.example", "/sdk/", "user", "activateLogin", "user/activateLogin");
        route("api.game-sdk.example", "/sdk/", "user", "login", "user/login");
        route("api.vendor.example", "/sdk/", "user", "register", "user/register");
        route("api.game-sdk.example", "/sdk/", "user", "send", "user/send");
        route("api.vendor.example", "/sdk/", "user", "findpsw", "user/findpsw");
        route("api.game-sdk.example", "/sdk/", "user", "bind", "user/bind");
        route("api.vendor.example", "/sdk/", "user", "getuid", "user/getuid");
        route("api.vendor.example", "/sdk/", "user", "detailinfo", "user/detailinfo");
        route("api.vendor.example", "/sdk/", "user", "protocol", "user/protocol");
        route("api.vendor.example", "/sdk/", "extend", "realname", "extend/realname");
        route("api.vendor.example", "/sdk/", "extend", "realname_state", "extend/realname_state");
        route("api.game-sdk.example", "/sdk/", "extend", "userdetail", "extend/userdetail");
        route("api.game-sdk.example", "/sdk/", "extend", "getBindPhone", "extend/getBindPhone");
        route("api.game-sdk.example", "/sdk/", "extend", "bindPhoneCode", "extend/bindPhoneCode");
        route("api.game-sdk.example", "/sdk/", "extend", "bindPhone", "extend/bindPhone");
        route("api.game-sdk.example", "/sdk/", "extend", "orderState", "extend/orderState");
        route("api.vendor.example", "/sdk/", "crash", "", "crash");
        route("api.game-sdk.example", "/update/", "sdkDownload", "isForceUpdate", "sdkDownload/isForceUpdate");
        route("api.game-sdk.example", "/message/", "message", "hasNew", "message/hasNew");
        route("api.game-sdk.example", "/message/", "message", "getList", "message/getList");
        route("api.game-sdk.example", "/message/", "message", "detail", "message/detail");
        route("api.game-sdk.example", "/message/", "notice", "hideNotice", "notice/hideNotice");
        route("api.sdkapi.example", "/message/", "notice", "getNotice", "notice/getNotice");
        route("api.vendor.example", "/role/", "role", "", "role");
        route("api.vendor.example", "/gift/", "QQVip", "", "QQVip");
        route("payment.vendor.example", "/", "", "productList", "productList");
        route("payment.vendor.example", "/", "", "sdkOrder", "sdkOrder");
        route("api3.sdkapi.example", "/user/", "", "activate", "third/user/activate");
        route("api3.sdkapi.example", "/user/", "", "login", "third/user/login");
        route("api3.sdkapi.example", "/user/", "", "loginStatus", "third/user/loginStatus");
        route("api3.sdkapi.example", "/pay/", "", "", "third/pay");
        route("api3.sdkapi.example", "/pay/", "", "response", "third/pay/response");
        route("api3.sdkapi.example", "/pay/", "", "payStatus", "third/pay/payStatus");
    }

    private static void route(String host, String path, String ct, String ac, String endpoint) {
        ROUTES.put(host + "|" + path + "|" + ct + "|" + ac, endpoint);
    }

    /** The endpoint id of an enveloped SDK request, or null. */
    static String endpointOf(String host, String path, String ct, String ac) {
        return ROUTES.get(host + "|" + path + "|" + ct + "|" + ac);
    }

    private final StandInServer server;

    SdkEndpoints(StandInServer server) {
        this.server = server;
    }

    // ------------------------------------------------------------------ envelope

    StandInServer.Reply handleEnveloped(String endpoint, String body) {
        if ("sdkDownload/isForceUpdate".equals(endpoint) && server.updateCheckDown) {
            return StandInServer.Reply.status(endpoint, 503, "unavailable", new LinkedHashMap<String, String>());
        }
        Map<String, String> form = Envelope.decodeForm(body);
        Map<String, String> params = new LinkedHashMap<String, String>();
        Map<String, Object> raw;
        try {
            raw = Envelope.decodeData(form.get("data"));
        } catch (RuntimeException e) {
            params.putAll(form);
            return StandInServer.Reply.json(endpoint,
                    fail(E_BAD_REQUEST, "请求数据无法解析: " + e.getMessage()), params, false);
        }
        boolean signOk = Envelope.signMatches(raw);
        for (Map.Entry<String, Object> entry : raw.entrySet()) {
            Object value = entry.getValue();
            params.put(entry.getKey(), value == Json.NULL ? null : Json.text(value));
        }
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (!"data".equals(entry.getKey())) {
                params.put("form." + entry.getKey(), entry.getValue());
            }
        }
        if (!signOk && server.checkSign) {
            return StandInServer.Reply.json(endpoint, fail(E_BAD_SIGN, "签名错误"), params, false);
        }
        if (params.containsKey("password")) {
            try {
                params.put("password", Envelope.decryptPassword(raw.get("password")));
            } catch (IllegalArgumentException e) {
                return StandInServer.Reply.json(endpoint, fail(E_BAD_REQUEST, "密码无法解密"), params, signOk);
            }
        }
        String answer;
        synchronized (server.lock) {
            answer = dispatch(endpoint, params);
        }
        return StandInServer.Reply.json(endpoint, answer, params, signOk);
    }

    private String dispatch(String endpoint, Map<String, String> p) {
        if ("user/init".equals(endpoint)) {
            return init(p);
        } else if ("user/activate".equals(endpoint)) {
            return activate(p, server.activations);
        } else if ("user/activateLogin".equals(endpoint)) {
            return activate(p, server.loginActivations);
        } else if ("user/login".equals(endpoint)) {
            return login(p);
        } else if ("user/register".equals(endpoint)) {
            return register(p);
        } else if ("user/send".equals(endpoint)) {
            return sendCode(p);
        } else if ("user/findpsw".equals(endpoint)) {
            return findPassword(p);
        } else if ("user/bind".equals(endpoint)) {
            return bind(p);
        } else if ("user/getuid".equals(endpoint) || "user/detailinfo".equals(endpoint)) {
            return userInfo(p);
        } else if ("user/protocol".equals(endpoint)) {
            return ok(data("url", server.termsUrl, "title", server.termsTitle));
        } else if ("extend/realname".equals(endpoint)) {
            return realname(p);
        } else if ("extend/realname_state".equals(endpoint)) {
            return realnameState(p);
        } else if ("extend/userdetail".equals(endpoint)) {
            return userDetail(p);
        } else if ("extend/getBindPhone".equals(endpoint)) {
            return getBindPhone(p);
        } else if ("extend/bindPhoneCode".equals(endpoint)) {
            return bindPhoneCode(p);
        } else if ("extend/bindPhone".equals(endpoint)) {
            return bindPhone(p);
        } else if ("extend/orderState".equals(endpoint)) {
            return orderState(p);
        } else if ("crash".equals(endpoint)) {
            return crash(p);
        } else if ("sdkDownload/isForceUpdate".equals(endpoint)) {
            return forceUpdate();
        } else if ("message/hasNew".equals(endpoint)) {
            return hasNew(p);
        } else if ("message/getList".equals(endpoint)) {
            return messageList(p);
        } else if ("message/detail".equals(endpoint)) {
            return messageDetail(p);
        } else if ("notice/hideNotice".equals(endpoint)) {
            return hideNotice(p);
        } else if ("notice/getNotice".equals(endpoint)) {
            return getNotice(p);
        } else if ("role".equals(endpoint)) {
            return role(p);
        } else if ("QQVip".equals(endpoint)) {
            return qqVip(p);
        } else if ("productList".equals(endpoint)) {
            return productList(p);
        } else if ("sdkOrder".equals(endpoint) || "third/pay".equals(endpoint)) {
            return placeOrder(p);
        } else if ("third/user/activate".equals(endpoint)) {
            return activate(p, server.activations);
        } else if ("third/user/login".equals(endpoint)) {
            return thirdLogin(p);
        } else if ("third/user/loginStatus".equals(endpoint)) {
            return loginStatus(p);
        } else if ("third/pay/response".equals(endpoint)) {
            return thirdPayResult(p);
        } else if ("third/pay/payStatus".equals(endpoint)) {
            return ok(data("paystatus", String.valueOf(server.tencentPayStatus)));
        }
        return fail(E_NOT_FOUND, "接口不存在");
    }

    // ------------------------------------------------------------------ answers

    static String ok(Map<String, Object> data) {
        return Envelope.answer(OK, "success", data);
    }

    static String ok(String msg, Map<String, Object> data) {
        return Envelope.answer(OK, msg, data);
    }

    static String fail(int code, String msg) {
        return Envelope.answer(code, msg, null);
    }

    static Map<String, Object> data(String... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return map;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private String loginAnswer(Account account, String token, boolean isNew) {
        String time = String.valueOf(System.currentTimeMillis() / 1000L);
        Map<String, Object> d = data(
                "token", token,
                "rid", account.uid,
                "username", account.username,
                "phone", account.phone,
                "usertype", account.usertype,
                "vsign", Envelope.md5Hex(account.uid + token + time + Envelope.SIGN_KEY),
                "isnew", isNew ? "1" : "0",
                "isrt", "0",
                "time", time);
        return ok("登录成功", d);
    }

    // ------------------------------------------------------------------ user/init, user/activate, user/activateLogin

    private String init(Map<String, String> p) {
        if (empty(p.get("gameid"))) {
            return fail(E_BAD_REQUEST, "缺少gameid");
        }
        return ok(data(
                "isLoginOpen", String.valueOf(server.isLoginOpen),
                "isGiftOpen", String.valueOf(server.isGiftOpen),
                "isFloatOpen", String.valueOf(server.isFloatOpen),
                "isCenterOpen", String.valueOf(server.isCenterOpen),
                "floatName", server.floatName,
                "logo", String.valueOf(server.logo)));
    }

    private String activate(Map<String, String> p, Map<String, Long> store) {
        String device = p.get("deviceid");
        if (empty(device)) {
            return fail(E_BAD_REQUEST, "缺少deviceid");
        }
        if (!store.containsKey(device)) {
            store.put(device, Long.valueOf(System.currentTimeMillis() / 1000L));
        }
        return ok(data("activated", "1"));
    }

    // ------------------------------------------------------------------ user/login, user/register, third/user/login

    private String login(Map<String, String> p) {
        String type = p.get("type");
        if ("r2".equals(type)) {
            String username = p.get("username");
            String password = p.get("password");
            if (empty(username) || empty(password)) {
                return fail(E_ACCOUNT_OR_PASSWORD_NULL, "账号或密码为空");
            }
            Account account = server.findByNameOrPhoneLocked(username.trim());
            if (account == null) {
                return fail(E_ACCOUNT_NO_EXIST, "账号不存在");
            }
            if (account.banned) {
                return fail(E_ACCOUNT_ABNORMAL, "账号异常");
            }
            if (server.maxPasswordErrors > 0 && account.passwordErrors >= server.maxPasswordErrors) {
                return fail(E_LOGIN_ERROR_MULTI, "密码错误次数过多，请找回密码");
            }
            if (account.password == null || !account.password.equals(password)) {
                account.passwordErrors++;
                return fail(E_PASSWORD_ERROR, "密码错误");
            }
            account.passwordErrors = 0;
            return loginAnswer(account, server.issueTokenLocked(account), false);
        } else if ("token".equals(type)) {
            String token = p.get("token");
            String uid = empty(token) ? null : server.tokens.get(token);
            Account account = uid == null ? null : server.accounts.get(uid);
            if (account == null) {
                return fail(E_TOKEN_ERROR, "登录已失效，请重新登录");
            }
            if (account.banned) {
                return fail(E_ACCOUNT_ABNORMAL, "账号异常");
            }
            return loginAnswer(account, token, false);
        } else if ("open".equals(type)) {
            String openid = p.get("openid");
            String opentype = p.get("opentype");
            if (empty(openid) || empty(opentype)) {
                return fail(E_ACCOUNT_OR_PASSWORD_NULL, "缺少openid");
            }
            return openLogin(openid, opentype, p.get("deviceid"), false);
        } else if ("free".equals(type)) {
            String phone = p.get("username");
            if (empty(phone) || !PHONE.matcher(phone).matches()) {
                return fail(E_PHONE_FORMAT, "手机号格式不正确");
            }
            // Without a code, only a number the one-key service (oneKey) has just confirmed for this device.
            boolean oneKey = empty(p.get("verify")) && server.oneKeyPhones.remove(phone);
            if (!oneKey && !server.useSmsLocked(phone, "4", p.get("verify"))) {
                return fail(E_CODE_ERROR, "验证码错误");
            }
            Account account = server.findByPhoneLocked(phone);
            boolean isNew = false;
            if (account == null) {
                account = server.newAccountLocked(phone, null, phone, Account.TYPE_PHONE);
                account.deviceid = p.get("deviceid");
                isNew = true;
            }
            if (account.banned) {
                return fail(E_ACCOUNT_ABNORMAL, "账号异常");
            }
            return loginAnswer(account, server.issueTokenLocked(account), isNew);
        }
        return fail(E_BAD_REQUEST, "不支持的登录方式: " + type);
    }

    private String openLogin(String openid, String opentype, String deviceid, boolean third) {
        Account account = server.findByOpenLocked(openid, opentype);
        boolean isNew = false;
        if (account == null) {
            account = server.newAccountLocked("", null, "", "1".equals(opentype) ? Account.TYPE_GUEST : "3");
            account.openid = openid;
            account.opentype = opentype;
            account.deviceid = deviceid;
            isNew = true;
        }
        if (account.banned) {
            return fail(E_ACCOUNT_ABNORMAL, "账号异常");
        }
        String answer = loginAnswer(account, server.issueTokenLocked(account), isNew);
        if (!third) {
            return answer;
        }
        Map<String, Object> body = Json.parseObject(answer);
        @SuppressWarnings("unchecked")
        Map<String, Object> d = (Map<String, Object>) body.get("data");
        d.remove("sign");
        d.put("isNeedUpBind", "0");
        d.put("password", "");
        return ok("登录成功", d);
    }

    private String thirdLogin(Map<String, String> p) {
        String openid = p.get("openid");
        String opentype = p.get("opentype");
        if (empty(openid) || empty(opentype)) {
            return fail(E_ACCOUNT_OR_PASSWORD_NULL, "缺少openid");
        }
        return openLogin(openid, opentype, p.get("deviceid"), true);
    }

    private String loginStatus(Map<String, String> p) {
        return ok(data("status", "1"));
    }

    private String register(Map<String, String> p) {
        String type = p.get("type");
        String username = p.get("username");
        String password = p.get("password");
        if ("user".equals(type)) {
            if (empty(username) || empty(password)) {
                return fail(E_ACCOUNT_OR_PASSWORD_NULL, "账号或密码为空");
            }
            if (!USERNAME.matcher(username).matches()) {
                return fail(E_ACCOUNT_FORMAT, "账号须为6-20位字母、数字或下划线，且含字母");
            }
            if (server.findByNameOrPhoneLocked(username) != null) {
                return fail(E_ACCOUNT_EXIST, "账号已存在");
            }
            if (!PASSWORD.matcher(password).matches()) {
                return fail(E_PASSWORD_FORMAT, "密码须为6-20位字母、数字或符号");
            }
            Account account = server.newAccountLocked(username, password, "", Account.TYPE_ACCOUNT);
            account.deviceid = p.get("deviceid");
            return loginAnswer(account, server.issueTokenLocked(account), true);
        } else if ("phone".equals(type)) {
            String phone = username;
            if (empty(phone) || !PHONE.matcher(phone).matches()) {
                return fail(E_PHONE_FORMAT, "手机号格式不正确");
            }
            if (server.findByNameOrPhoneLocked(phone) != null) {
                return fail(E_PHONE_EXIST, "手机号已注册");
            }
            if (empty(password)) {
                return fail(E_ACCOUNT_OR_PASSWORD_NULL, "账号或密码为空");
            }
            if (!PASSWORD.matcher(password).matches()) {
                return fail(E_PASSWORD_FORMAT, "密码须为6-20位字母、数字或符号");
            }
            if (!server.useSmsLocked(phone, "1", p.get("verify"))) {
                return fail(E_CODE_ERROR, "验证码错误");
            }
            Account account = server.newAccountLocked(phone, password, phone, Account.TYPE_PHONE);
            account.deviceid = p.get("deviceid");
            return loginAnswer(account, server.issueTokenLocked(account), true);
        }
        return fail(E_BAD_REQUEST, "不支持的注册方式: " + type);
    }

    // ------------------------------------------------------------------ user/send, user/findpsw, user/bind

    private String sendCode(Map<String, String> p) {
        String phone = p.get("phone");
        String type = p.get("type");
        if (empty(phone) || !PHONE.matcher(phone).matches()) {
            return fail(E_PHONE_FORMAT, "手机号格式不正确");
        }
        if ("1".equals(type)) {
            if (server.findByNameOrPhoneLocked(phone) != null) {
                return fail(E_PHONE_EXIST, "手机号已注册");
            }
        } else if ("2".equals(type)) {
            if (server.findByPhoneLocked(phone) != null) {
                return fail(E_CURRENT_PHONE_ALREADY_BOUND, "手机号已被绑定");
            }
        } else if ("3".equals(type)) {
            if (server.findByPhoneLocked(phone) == null) {
                return fail(E_PHONE_NO_EXIST, "手机号未注册");
            }
        } else if (!"4".equals(type)) {
            return fail(E_BAD_REQUEST, "验证码类型错误: " + type);
        }
        long wait = server.smsWaitLocked(phone, type);
        if (wait > 0) {
            return fail(E_CODE_SEND_MULTI, "验证码发送过于频繁，请" + wait + "秒后再试");
        }
        server.sendSmsLocked(phone, type);
        return ok("验证码已发送", data("isnew", server.findByPhoneLocked(phone) == null ? "1" : "0"));
    }

    private String findPassword(Map<String, String> p) {
        String phone = p.get("phone");
        String password = p.get("password");
        if (empty(phone) || !PHONE.matcher(phone).matches()) {
            return fail(E_PHONE_FORMAT, "手机号格式不正确");
        }
        Account account = server.findByPhoneLocked(phone);
        if (account == null) {
            return fail(E_PHONE_NO_EXIST, "手机号未注册");
        }
        if (empty(password) || !PASSWORD.matcher(password).matches()) {
            return fail(E_PASSWORD_FORMAT, "密码须为6-20位字母、数字或符号");
        }
        if (!server.useSmsLocked(phone, "3", p.get("verify"))) {
            return fail(E_CODE_ERROR, "验证码错误");
        }
        account.password = password;
        account.passwordErrors = 0;
        return ok("密码已重置", data("username", account.username, "phone", account.phone));
    }

    private String bind(Map<String, String> p) {
        String token = p.get("token");
        String uid = empty(token) ? null : server.tokens.get(token);
        Account account = uid == null ? null : server.accounts.get(uid);
        if (account == null) {
            return fail(E_TOKEN_ERROR, "登录已失效，请重新登录");
        }
        String type = p.get("type");
        if ("1".equals(type)) {
            String phone = p.get("phone");
            String password = p.get("password");
            if (empty(phone) || !PHONE.matcher(phone).matches()) {
                return fail(E_PHONE_FORMAT, "手机号格式不正确");
            }
            if (!empty(account.phone)) {
                return fail(E_CURRENT_ACCOUNT_ALREADY_BOUND, "当前账号已绑定手机");
            }
            if (server.findByPhoneLocked(phone) != null) {
                return fail(E_CURRENT_PHONE_ALREADY_BOUND, "手机号已被绑定");
            }
            if (server.findByNameLocked(phone) != null) {
                return fail(E_ACCOUNT_EXIST, "该手机号已是其他账号");
            }
            boolean setPassword = account.password == null;
            if (setPassword && (empty(password) || !PASSWORD.matcher(password).matches())) {
                return fail(E_PASSWORD_FORMAT, "密码须为6-20位字母、数字或符号");
            }
            if (!server.useSmsLocked(phone, "2", p.get("verify"))) {
                return fail(E_CODE_ERROR, "验证码错误");
            }
            bindPhoneTo(account, phone);
            if (setPassword) {
                account.password = password;
            }
            return ok("绑定成功", data("username", account.username, "phone", account.phone));
        }
        String openid = p.get("openid");
        if (empty(type) || empty(openid)) {
            return fail(E_ACCOUNT_OR_PASSWORD_NULL, "缺少openid");
        }
        Account other = server.findByOpenLocked(openid, type);
        if (other != null && other != account) {
            return fail(E_ACCOUNT_EXIST, "该第三方账号已绑定其他账号");
        }
        account.openid = openid;
        account.opentype = type;
        return ok("绑定成功", data("username", account.username, "phone", account.phone));
    }

    private static void bindPhoneTo(Account account, String phone) {
        account.phone = phone;
        if (empty(account.username)) {
            account.username = phone;
        }
        if (account.isGuest()) {
            account.usertype = Account.TYPE_PHONE;
        }
    }

    // ------------------------------------------------------------------ user/getuid … extend/bindPhone

    private String userInfo(Map<String, String> p) {
        Account account = server.findByNameOrPhoneLocked(p.get("username"));
        if (account == null) {
            return fail(E_ACCOUNT_NO_EXIST, "账号不存在");
        }
        return ok(data("rid", account.uid, "username", account.username, "phone", account.phone));
    }

    private Account byUid(Map<String, String> p, String key) {
        String uid = p.get(key);
        return empty(uid) ? null : server.accounts.get(uid);
    }

    private String realname(Map<String, String> p) {
        Account account = byUid(p, "uid");
        if (account == null) {
            return fail(E_ACCOUNT_NO_EXIST, "账号不存在");
        }
        String fullname = p.get("fullname") == null ? "" : p.get("fullname").trim();
        String idcard = p.get("idcardnum") == null ? "" : p.get("idcardnum").trim().toUpperCase();
        if (account.realnameVerified) {
            if (account.fullname.equals(fullname) && account.idcardnum.equals(idcard)) {
                return ok("已实名认证", data("state", "1"));
            }
            return ok("该账号已完成实名认证，不可更改", data("state", "0"));
        }
        if (!FULLNAME.matcher(fullname).matches()) {
            return ok("姓名格式不正确", data("state", "0"));
        }
        if (!validIdCard(idcard)) {
            return ok("身份证号码不正确", data("state", "0"));
        }
        account.fullname = fullname;
        account.idcardnum = idcard;
        account.realnameVerified = true;
        return ok("实名认证成功", data("state", "1"));
    }

    /** 18-digit resident ID with a valid birth date and check character, or the old 15-digit form. */
    static boolean validIdCard(String id) {
        if (id == null) {
            return false;
        }
        if (id.matches("^\\d{15}$")) {
            return validDate("19" + id.substring(6, 12));
        }
        if (!id.matches("^\\d{17}[\\dX]$")) {
            return false;
        }
        if (!validDate(id.substring(6, 14))) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String checks = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return checks.charAt(sum % 11) == id.charAt(17);
    }

    private static boolean validDate(String yyyymmdd) {
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMdd");
            f.setLenient(false);
            java.util.Date date = f.parse(yyyymmdd);
            return date.getTime() <= System.currentTimeMillis() && Integer.parseInt(yyyymmdd.substring(0, 4)) >= 1900;
        } catch (Exception e) {
            return false;
        }
    }

    private String realnameState(Map<String, String> p) {
        Account account = byUid(p, "uid");
        if (account == null) {
            return fail(E_ACCOUNT_NO_EXIST, "账号不存在");
        }
        if (!account.realnameVerified) {
            return ok(data("state", "0", "fullname", "", "idcardnum", ""));
        }
        return ok(data("state", "1", "fullname", account.fullname, "idcardnum", account.idcardnum));
    }

    private String userDetail(Map<String, String> p) {
        Account account = byUid(p, "uid");
        if (account == null) {
            return fail(E_ACCOUNT_NO_EXIST, "账号不存在");
        }
        int total = 0;
        for (PayOrder order : server.orders.values()) {
            if (order.isPaid() && account.uid.equals(order.uid)) {
                total += order.price;
            }
        }
        return ok(data("uid", account.uid, "username", account.username, "phone", account.phone,
                "totalpay", String.valueOf(total)));
    }

    private String getBindPhone(Map<String, String> p) {
        Account account = byUid(p, "uid");
        if (account == null) {
            return fail(E_ACCOUNT_NO_EXIST, "账号不存在");
        }
        return ok(data("phone", account.phone));
    }

    /** Why the user centre may not bind this phone to this account (extend/bindPhoneCode, extend/bindPhone), or null. */
    private String phoneRefused(Account account, String phone) {
        if (empty(phone) || !PHONE.matcher(phone).matches()) {
            return fail(E_PHONE_FORMAT, "手机号格式不正确");
        }
        if (!empty(account.phone)) {
            return fail(E_CURRENT_ACCOUNT_ALREADY_BOUND, "当前账号已绑定手机");
        }
        if (server.findByPhoneLocked(phone) != null) {
            return fail(E_CURRENT_PHONE_ALREADY_BOUND, "手机号已被绑定");
        }
        return null;
    }

    private String bindPhoneCode(Map<String, String> p) {
        Account account = byUid(p, "uid");
        if (account == null) {
            return fail(E_ACCOUNT_NO_EXIST, "账号不存在");
        }
        String phone = p.get("phone");
        String refused = phoneRefused(account, phone);
        if (refused != null) {
            return refused;
        }
        long wait = server.smsWaitLocked(phone, "2");
        if (wait > 0) {
            return fail(E_CODE_SEND_MULTI, "验证码发送过于频繁，请" + wait + "秒后再试");
        }
        server.sendSmsLocked(phone, "2");
        return ok("验证码已发送", data("phone", phone));
    }

    private String bindPhone(Map<String, String> p) {
        Account account = byUid(p, "uid");
        if (account == null) {
            return fail(E_ACCOUNT_NO_EXIST, "账号不存在");
        }
        String phone = p.get("phone");
        String refused = phoneRefused(account, phone);
        if (refused != null) {
            return refused;
        }
        if (!server.useSmsLocked(phone, "2", p.get("code"))) {
            return fail(E_CODE_ERROR, "验证码错误");
        }
        bindPhoneTo(account, phone);
        return ok("绑定成功", data("phone", account.phone));
    }

    // ------------------------------------------------------------------ extend/orderState … QQVip

    private String orderState(Map<String, String> p) {
        PayOrder order = server.orders.get(p.get("cno"));
        if (order == null) {
            return fail(E_NO_ORDER, "订单不存在");
        }
        if (!order.uid.equals(p.get("uid"))) {
            return fail(E_NO_ORDER, "订单不属于该用户");
        }
        Map<String, Object> d = data("cno", order.cno, "status", String.valueOf(order.status),
                "price", String.valueOf(order.price));
        if (order.status == PayOrder.STATUS_UNPAID) {
            return Envelope.answer(ORDER_PENDING, "订单未支付", d);
        }
        return ok(order.isPaid() ? "已支付" : "支付失败", d);
    }

    private String crash(Map<String, String> p) {
        String message = p.get("message");
        if (empty(message)) {
            return fail(E_BAD_REQUEST, "缺少message");
        }
        server.crashReports.add(message);
        return ok(data("received", "1"));
    }

    private String forceUpdate() {
        if (!server.forceUpdate) {
            return ok(data("is_force_update", "0", "url", "", "content", "", "file_size", "", "file_md5", ""));
        }
        return ok(data("is_force_update", "1", "url", server.updateUrl, "content", server.updateContent,
                "file_size", server.updateFileSize, "file_md5", server.updateFileMd5));
    }

    private String hasNew(Map<String, String> p) {
        Account account = byUid(p, "uid");
        if (account == null) {
            return fail(E_ACCOUNT_NO_EXIST, "账号不存在");
        }
        boolean unread = false;
        for (Message m : server.messages) {
            if (m.isFor(account.uid) && !m.readBy.contains(account.uid)) {
                unread = true;
            }
        }
        return ok(data("hasNew", unread ? "1" : "0"));
    }

    private String messageList(Map<String, String> p) {
        Account account = byUid(p, "uid");
        if (account == null) {
            return fail(E_ACCOUNT_NO_EXIST, "账号不存在");
        }
        List<Object> list = new ArrayList<Object>();
        List<Message> newestFirst = new ArrayList<Message>(server.messages);
        Collections.reverse(newestFirst);
        for (Message m : newestFirst) {
            if (!m.isFor(account.uid)) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("id", Integer.valueOf(m.id));
            item.put("type", Integer.valueOf(m.type));
            item.put("title", m.title);
            item.put("digest", m.digest);
            item.put("isRead", Integer.valueOf(m.readBy.contains(account.uid) ? 1 : 0));
            item.put("createTime", Long.valueOf(m.createTime));
            list.add(item);
        }
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("list", list);
        return ok(d);
    }

    private String messageDetail(Map<String, String> p) {
        Account account = byUid(p, "uid");
        if (account == null) {
            return fail(E_ACCOUNT_NO_EXIST, "账号不存在");
        }
        Message found = null;
        for (Message m : server.messages) {
            if (String.valueOf(m.id).equals(p.get("messageId")) && m.isFor(account.uid)) {
                found = m;
            }
        }
        if (found == null) {
            return fail(E_NOT_FOUND, "消息不存在");
        }
        found.readBy.add(account.uid);
        return ok(data("id", String.valueOf(found.id), "type", String.valueOf(found.type), "title", found.title,
                "content", found.content, "createTime", String.valueOf(found.createTime)));
    }

    private String hideNotice(Map<String, String> p) {
        Account account = byUid(p, "uid");
        if (account == null) {
            return fail(E_ACCOUNT_NO_EXIST, "账号不存在");
        }
        for (Notice n : server.notices) {
            if (n.id.equals(p.get("id"))) {
                n.hiddenBy.add(account.uid);
                return ok(data("id", n.id));
            }
        }
        return fail(E_NOT_FOUND, "公告不存在");
    }

    private String getNotice(Map<String, String> p) {
        Account account = byUid(p, "uid");
        if (account == null) {
            return fail(E_ACCOUNT_NO_EXIST, "账号不存在");
        }
        for (int i = server.notices.size() - 1; i >= 0; i--) {
            Notice n = server.notices.get(i);
            if (!n.hiddenBy.contains(account.uid)) {
                return ok(data("id", n.id, "title", n.title, "message", n.html));
            }
        }
        return ok("暂无公告", data("id", "", "title", "", "message", ""));
    }

    private String role(Map<String, String> p) {
        // The client fills userid only after it sends a role-create report (and never for a role
        // login), so a report without userid is taken on the role and server ids alone.
        String userid = p.get("userid");
        if (!empty(userid) && server.accounts.get(userid) == null) {
            return fail(E_ACCOUNT_NO_EXIST, "账号不存在");
        }
        String uid = empty(userid) ? "" : userid;
        String roleid = p.get("roleid");
        String type = p.get("type");
        if (empty(roleid)) {
            return fail(E_BAD_REQUEST, "缺少roleid");
        }
        if (!"create".equals(type) && !"login".equals(type)) {
            return fail(E_BAD_REQUEST, "角色上报类型错误: " + type);
        }
        String serverid = p.get("serverid") == null ? "" : p.get("serverid");
        String key = serverid + "|" + roleid;
        Role role = server.roles.get(key);
        if (role == null) {
            role = new Role(uid, roleid, serverid);
            server.roles.put(key, role);
        } else if (role.userid.isEmpty() && !uid.isEmpty()) {
            role.userid = uid;
        } else if (!uid.isEmpty() && !uid.equals(role.userid)) {
            return fail(E_BAD_REQUEST, "角色属于其他账号");
        }
        role.roleName = p.get("role_name");
        role.roleLevel = p.get("role_level");
        role.vipLevel = p.get("vip_level");
        role.lastType = type;
        role.lastReportAt = System.currentTimeMillis() / 1000L;
        if ("create".equals(type)) {
            role.createReports++;
        } else {
            role.loginReports++;
        }
        return ok(data("roleid", roleid));
    }

    private String qqVip(Map<String, String> p) {
        Account account = byUid(p, "userid");
        if (account == null) {
            return fail(E_ACCOUNT_NO_EXIST, "账号不存在");
        }
        if (empty(p.get("roleid"))) {
            return fail(E_BAD_REQUEST, "缺少roleid");
        }
        String url = "https://api.vendor.example/gift/qqvip.html?uid=" + Pages.enc(account.uid)
                + "&roleid=" + Pages.enc(p.get("roleid")) + "&serverid=" + Pages.enc(p.get("serverid"));
        return ok(data("url", url));
    }

    // ------------------------------------------------------------------ productList, sdkOrder, third/pay, third/pay/response

    private String productList(Map<String, String> p) {
        String ids = p.get("productids");
        if (empty(ids)) {
            return fail(E_NO_PRODUCT, "商品不存在");
        }
        Map<String, Object> found = new LinkedHashMap<String, Object>();
        for (String id : ids.split(",")) {
            Product product = server.products.get(id.trim());
            if (product == null) {
                return fail(E_NO_PRODUCT, "商品不存在: " + id);
            }
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("product_name", product.name);
            item.put("price", product.price);
            item.put("summary", product.summary);
            item.put("gold", product.gold);
            found.put(product.id, item);
        }
        return ok(data("product", Json.write(found)));
    }

    private String placeOrder(Map<String, String> p) {
        Product product = server.products.get(p.get("productid"));
        if (product == null) {
            return fail(E_NO_PRODUCT, "商品不存在");
        }
        Account account = byUid(p, "uid");
        if (account == null) {
            return fail(E_ACCOUNT_NO_EXIST, "账号不存在");
        }
        String channel = p.get("channel");
        String formChannel = p.get("form.channel");
        if (formChannel != null && !formChannel.equals(channel)) {
            return fail(E_BAD_CHANNEL, "支付方式不一致");
        }
        if (empty(channel) || !server.payChannels.containsKey(channel)) {
            return fail(E_BAD_CHANNEL, "不支持的支付方式: " + channel);
        }
        String cno = server.newCno();
        PayOrder order = new PayOrder(cno, account.uid, product, channel, p.get("paytype"), p.get("gameid"),
                p.get("roleid"), p.get("rolename"), p.get("rolelevel"), p.get("serverid"), p.get("gamecno"),
                p.get("extradata"), p.get("notifyurl"));
        server.orders.put(cno, order);
        return ok("下单成功", data(
                "cno", cno,
                "channel", channel,
                "paycode", "",
                "paydata", Pages.payDataUrl(cno)));
    }

    private String thirdPayResult(Map<String, String> p) {
        PayOrder order = server.orders.get(p.get("cno"));
        if (order == null) {
            return fail(E_NO_ORDER, "订单不存在");
        }
        server.thirdPayResults.add(new LinkedHashMap<String, String>(p));
        return ok(data("cno", order.cno, "status", String.valueOf(order.status)));
    }

    // ------------------------------------------------------------------ wxCode, info/res (no envelope)

    StandInServer.Reply wxCode(Map<String, String> form) {
        String text;
        String appid = form.get("appid");
        String scene = form.get("scene");
        if (!WX_APPID.equals(appid)) {
            text = Envelope.answer(40013, "invalid appid", null);
        } else if (empty(scene)) {
            text = Envelope.answer(41030, "invalid scene", null);
        } else {
            Map<String, Object> body = new LinkedHashMap<String, Object>();
            body.put("code", Integer.valueOf(WX_OK));
            body.put("msg", "ok");
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            // The image comes from Png.code, so it only looks like a QR code. Unlike the picture a
            // real QR-code service returns, it cannot be scanned to get the scene back.
            d.put("image", "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(Png.code(scene)));
            body.put("data", d);
            text = Json.write(body);
        }
        return StandInServer.Reply.json("wxCode", text, form, true);
    }

    StandInServer.Reply gameShowInfo(Map<String, String> query) {
        String text;
        if (empty(query.get("gameid"))) {
            text = fail(E_BAD_REQUEST, "缺少gameid");
        } else {
            text = ok(data("gameid", query.get("gameid"), "hideSubject", String.valueOf(server.hideSubject)));
        }
        return StandInServer.Reply.json("info/res", text, query, true);
    }
}
