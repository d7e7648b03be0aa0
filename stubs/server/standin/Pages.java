/*
 * Stand-in server: the plain pages and files the app loads.
 * webPay           https://phalapi.sdkvendor.example/?s=PayApi.webPayView&productName=..&productDesc=..
 *                  &price=..&clineVersion=..&sign=..  (sign checked) — one link "mrgamepay:<channel>"
 *                  per pay channel.
 * payData          https://phalapi.sdkvendor.example/?s=PayApi.payData&cno=<cno> — the order; once
 *                  the order is paid it goes on to "mrgamepayover:success"; "mrgamepayover:cancel"
 *                  link to give up.
 * terms, terms2    https://ldp.sdkvendor.example/terms/terms_of_service.html and terms_of_service2.html
 * qqVipGift        https://api.vendor.example/gift/qqvip.html?uid=..&roleid=..&serverid=..
 * game             https://cdn.example/game/index.html, its script under /assets/client/, the proto
 *                  file under /assets/proto/, resources under /assets/res/ (pictures made in code).
 * avatar           https://qiyukf.com/def_avatar.png
 */
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Pages {

    static final String PAY_HOST = "phalapi.sdkvendor.example";
    static final String GAME_URL = "https://cdn.example/game/index.html";
    static final String GAME_BASE_URL = "https://cdn.example/assets/";
    /** Pay channels offered on the web pay page (the tencent dialog uses swxpay / qqpay). */
    static final String[] WEB_CHANNELS = {"alipay", "wechatpay", "unionpay"};

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final StandInServer server;

    Pages(StandInServer server) {
        this.server = server;
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String payDataUrl(String cno) {
        return "https://" + PAY_HOST + "/?s=PayApi.payData&cno=" + enc(cno);
    }

    private static String page(String title, String head, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title>" + head
                + "<style>body{font-family:sans-serif;margin:16px;color:#333}h2{font-size:18px}"
                + "a.btn{display:block;margin:10px 0;padding:12px;border-radius:6px;background:#2d8cf0;color:#fff;"
                + "text-align:center;text-decoration:none}a.grey{background:#999}td{padding:4px 8px}</style>"
                + "</head><body>\n" + body + "\n</body></html>\n";
    }

    StandInServer.Reply handle(String method, String host, String path, Map<String, String> q) {
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            return StandInServer.Reply.status("?", 405, "GET only", q);
        }
        if (PAY_HOST.equals(host) && "/".equals(path)) {
            String s = q.get("s");
            if ("PayApi.webPayView".equals(s)) {
                return webPayView(q);
            }
            if ("PayApi.payData".equals(s)) {
                return payData(q);
            }
            return StandInServer.Reply.notFound("?", q);
        }
        if ("ldp.sdkvendor.example".equals(host)) {
            if ("/terms/terms_of_service.html".equals(path)) {
                return StandInServer.Reply.html("terms", 200, terms(true), q);
            }
            if ("/terms/terms_of_service2.html".equals(path)) {
                return StandInServer.Reply.html("terms2", 200, terms(false), q);
            }
        }
        if ("api.vendor.example".equals(host) && "/gift/qqvip.html".equals(path)) {
            return qqVipPage(q);
        }
        if ("cdn.example".equals(host)) {
            return game(path, q);
        }
        if ("qiyukf.com".equals(host) && "/def_avatar.png".equals(path)) {
            return StandInServer.Reply.bytes("avatar", "image/png", Png.picture(64, 64, "avatar"), q);
        }
        return StandInServer.Reply.notFound("?", q);
    }

    // ------------------------------------------------------------------ webPay, payData

    private StandInServer.Reply webPayView(Map<String, String> q) {
        List<String> keys = new ArrayList<String>(q.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder source = new StringBuilder();
        for (String key : keys) {
            source.append(q.get(key));
        }
        String expected = source.length() == 0 ? null : Envelope.md5Hex(source.toString());
        if (expected == null || !expected.equals(q.get("sign"))) {
            return StandInServer.Reply.html("webPay", 400, page("参数错误", "", "<h2>参数错误</h2><p>签名校验失败。</p>"), q);
        }
        StringBuilder body = new StringBuilder();
        body.append("<h2>订单信息</h2><table>");
        body.append("<tr><td>商品</td><td id=\"productName\">").append(esc(q.get("productName"))).append("</td></tr>");
        body.append("<tr><td>说明</td><td id=\"productDesc\">").append(esc(q.get("productDesc"))).append("</td></tr>");
        body.append("<tr><td>金额</td><td id=\"price\">￥").append(esc(q.get("price"))).append("</td></tr>");
        body.append("</table><h2>选择支付方式</h2>\n");
        for (String channel : WEB_CHANNELS) {
            String name = server.payChannels.get(channel);
            if (name != null) {
                body.append("<a class=\"btn\" id=\"pay_").append(channel).append("\" href=\"mrgamepay:")
                        .append(channel).append("\">").append(esc(name)).append("</a>\n");
            }
        }
        return StandInServer.Reply.html("webPay", 200, page("收银台", "", body.toString()), q);
    }

    private StandInServer.Reply payData(Map<String, String> q) {
        PayOrder order = server.order(q.get("cno"));
        if (order == null) {
            return StandInServer.Reply.html("payData", 404, page("订单不存在", "", "<h2>订单不存在</h2>"), q);
        }
        String channelName = server.payChannels.get(order.channel);
        StringBuilder body = new StringBuilder();
        body.append("<h2>").append(esc(channelName == null ? order.channel : channelName)).append("</h2><table>");
        body.append("<tr><td>订单号</td><td id=\"cno\">").append(esc(order.cno)).append("</td></tr>");
        body.append("<tr><td>商品</td><td>").append(esc(order.productName)).append("</td></tr>");
        body.append("<tr><td>金额</td><td>￥").append(order.price).append("</td></tr>");
        String head = "";
        if (order.isPaid()) {
            body.append("<tr><td>状态</td><td id=\"status\">支付成功</td></tr></table>");
            body.append("<a class=\"btn\" id=\"done\" href=\"mrgamepayover:success\">返回游戏</a>");
            body.append("<script>location.href='mrgamepayover:success';</script>");
        } else if (order.status == PayOrder.STATUS_FAILED) {
            body.append("<tr><td>状态</td><td id=\"status\">支付失败</td></tr></table>");
            body.append("<a class=\"btn grey\" id=\"done\" href=\"mrgamepayover:fail\">返回游戏</a>");
        } else {
            // Unpaid: the page looks again every few seconds; once paid it goes on to success.
            head = "<meta http-equiv=\"refresh\" content=\"3\">";
            body.append("<tr><td>状态</td><td id=\"status\">等待支付</td></tr></table>");
            body.append("<p>请在").append(esc(channelName)).append("中完成支付，支付完成后本页自动返回游戏。</p>");
            String app = appLink(order);
            if (app != null) {
                body.append("<a class=\"btn\" id=\"app\" href=\"").append(esc(app)).append("\">打开")
                        .append(esc(channelName)).append("</a>");
            }
            body.append("<a class=\"btn\" id=\"check\" href=\"").append(esc(payDataUrl(order.cno)))
                    .append("\">我已完成支付</a>");
            body.append("<a class=\"btn grey\" id=\"cancel\" href=\"mrgamepayover:cancel\">取消支付</a>");
        }
        return StandInServer.Reply.html("payData", 200, page("支付", head, body.toString()), q);
    }

    /** The link a cashier page gives to open the pay app of the channel (none for a card). */
    private static String appLink(PayOrder order) {
        String cno = enc(order.cno);
        if ("alipay".equals(order.channel)) {
            return "alipays://platformapi/startapp?appId=20000067&cno=" + cno;
        }
        if ("wechatpay".equals(order.channel) || "swxpay".equals(order.channel)) {
            return "weixin://wap/pay?cno=" + cno;
        }
        if ("qqpay".equals(order.channel)) {
            return "mqqapi://forward/url?src_type=web&cno=" + cno;
        }
        return null;
    }

    // ------------------------------------------------------------------ terms, qqVipGift

    private String terms(boolean withPublisher) {
        StringBuilder body = new StringBuilder();
        body.append("<h2>用户协议</h2>");
        if (withPublisher) {
            body.append("<p>本协议是您与游戏平台运营方之间关于使用游戏平台账号及相关服务的协议。</p>");
        } else {
            body.append("<p>本协议是您与本游戏服务提供方之间关于使用游戏账号及相关服务的协议。</p>");
        }
        body.append("<h3>一、账号注册与使用</h3><p>您应使用真实、合法的信息注册账号，并妥善保管账号与密码。</p>");
        body.append("<h3>二、未成年人保护</h3><p>按照国家规定，游戏账号需完成实名认证；未成年人的游戏时间与充值受到限制。</p>");
        body.append("<h3>三、充值服务</h3><p>充值成功后获得的虚拟物品仅限在游戏内使用，不可兑换为法定货币。</p>");
        body.append("<h3>四、隐私保护</h3><p>我们仅为提供服务之必要收集设备与账号信息，并依法保护您的个人信息。</p>");
        return page("用户协议", "", body.toString());
    }

    private StandInServer.Reply qqVipPage(Map<String, String> q) {
        Account account = server.accountByUid(q.get("uid"));
        if (account == null) {
            return StandInServer.Reply.html("qqVipGift", 404, page("QQ会员礼包", "", "<h2>账号不存在</h2>"), q);
        }
        String body = "<h2>QQ会员专属礼包</h2><p>账号：" + esc(account.uid) + "</p><p>角色：" + esc(q.get("roleid"))
                + "（区服 " + esc(q.get("serverid")) + "）</p><p>开通QQ会员后即可领取专属礼包。</p>";
        return StandInServer.Reply.html("qqVipGift", 200, page("QQ会员礼包", "", body), q);
    }

    // ------------------------------------------------------------------ game

    private StandInServer.Reply game(String path, Map<String, String> q) {
        if ("/game/index.html".equals(path) || "/game/".equals(path)) {
            return StandInServer.Reply.html("game", 200, gameIndex(), q);
        }
        if (path.startsWith("/assets/client/") && path.endsWith("/main.js")) {
            return StandInServer.Reply.bytes("game", "application/javascript;charset=utf-8", mainJs().getBytes(UTF8), q);
        }
        if (path.startsWith("/assets/proto/") && path.endsWith("/data.ss")) {
            return StandInServer.Reply.bytes("game", "application/octet-stream",
                    ("proto " + path + "\n").getBytes(UTF8), q);
        }
        if (path.startsWith("/assets/res/") && !path.contains("..")) {
            String name = path.substring("/assets/res/".length());
            if (name.endsWith(".png")) {
                return StandInServer.Reply.bytes("game", "image/png", Png.picture(128, 128, name), q);
            }
            if (name.endsWith(".json")) {
                Map<String, Object> json = new LinkedHashMap<String, Object>();
                json.put("name", name);
                json.put("version", "1");
                return StandInServer.Reply.bytes("game", "application/json;charset=utf-8",
                        Json.write(json).getBytes(UTF8), q);
            }
            if (name.endsWith(".js")) {
                return StandInServer.Reply.bytes("game", "application/javascript;charset=utf-8",
                        ("/* resource " + name + " */\n").getBytes(UTF8), q);
            }
        }
        return StandInServer.Reply.notFound("game", q);
    }

    private String gameIndex() {
        String body = "<div id=\"status\">加载中…</div>\n"
                + "<img id=\"logo\" src=\"" + GAME_BASE_URL + "res/ui/logo.png\" width=\"64\" height=\"64\">\n"
                + "<a class=\"btn\" id=\"login\" href=\"javascript:game.login()\">登录</a>\n"
                + "<a class=\"btn\" id=\"pay6\" href=\"javascript:game.pay('101',600,'60钻石')\">充值6元</a>\n"
                + "<a class=\"btn\" id=\"pay30\" href=\"javascript:game.pay('1001',3000,'300钻石')\">充值30元</a>\n"
                + "<a class=\"btn grey\" id=\"switch\" href=\"javascript:game.switchAccount()\">切换账号</a>\n"
                + "<a class=\"btn grey\" id=\"exit\" href=\"javascript:game.exit()\">退出游戏</a>\n"
                + "<script src=\"" + GAME_BASE_URL + "client/v1/main.js\"></script>\n";
        return page("游戏", "", body);
    }

    private String mainJs() {
        return "var game = {\n"
                + "  user: null, role: null,\n"
                + "  call: function (name, callback, info) {\n"
                + "    if (window.native && native[name]) { return native[name](callback || '', info || ''); }\n"
                + "    game.show('native.' + name + ' not available');\n"
                + "  },\n"
                + "  show: function (text) { document.getElementById('status').innerText = text; },\n"
                + "  start: function () {\n"
                + "    game.call('appinfo', 'game.onAppinfo', '');\n"
                + "    game.call('urlBase', '', '" + GAME_BASE_URL + "');\n"
                + "    game.call('splashFinish', '', '');\n"
                + "    game.show('请登录');\n"
                + "  },\n"
                + "  onAppinfo: function (text) { game.appinfo = JSON.parse(text); },\n"
                + "  login: function () { game.call('login', '', ''); },\n"
                + "  switchAccount: function () { game.call('switchAccount', '', ''); },\n"
                + "  exit: function () { native.exitGame(''); },\n"
                + "  reportRole: function (evenType) {\n"
                + "    game.call('analysisLogEvent', '', JSON.stringify({evenType: evenType, server_id: 1,\n"
                + "      role_level: game.role.level, role_vip: 0, role_id: game.role.id, role_name: game.role.name}));\n"
                + "  },\n"
                + "  pay: function (productId, money, productName) {\n"
                + "    if (!game.user) { game.show('请先登录'); return; }\n"
                + "    game.call('pay', 'game.onPay', JSON.stringify({money: money, type: 1, productId: productId,\n"
                + "      productName: productName, server_id: 1, server_name: '一区', role_name: game.role.name,\n"
                + "      role_level: game.role.level, role_id: game.role.id}));\n"
                + "  },\n"
                + "  onPay: function (result) { game.show('支付结果: ' + result); }\n"
                + "};\n"
                + "function enterGame(data) {\n"
                + "  game.user = data;\n"
                + "  var created = !game.role;\n"
                + "  game.role = {id: 'r' + data.user_id, name: '玩家' + data.user_id, level: 1};\n"
                + "  game.reportRole(created ? 6 : 7);\n"
                + "  game.show('已进入游戏 uid=' + data.user_id);\n"
                + "}\n"
                + "function DobberLogout() { game.user = null; game.show('已退出登录'); }\n"
                + "game.start();\n";
    }
}
