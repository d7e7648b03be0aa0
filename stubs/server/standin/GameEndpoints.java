/*
 * Stand-in server: the game server (https://api.game.example/login-server/...).
 * login/<packageId> (game/login): JSON body {auditState, device, packageId, subPkgId, userId}; the
 *   platform user must exist; answers {code, uid, token, loginTime, needDot[, needRealNameAuth, idNo]}.
 * order/<packageId> (game/order): form body of the game's order; the session (uid, token, loginTime)
 *   must match the login; answers {code, orderID} with orderID a JSON int.
 * payChannel/<n> (game/payChannel): the billing server's notice of a paid order (server to server; the app never
 *   calls it). The stand-in's markPaid delivers directly; this address answers "success" for a
 *   paid order and "fail" otherwise.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

final class GameEndpoints {

    private final StandInServer server;

    GameEndpoints(StandInServer server) {
        this.server = server;
    }

    StandInServer.Reply handle(String method, String path, String body, String contentType) {
        String[] parts = path.split("/");
        // "", "login-server", action, packageId
        String action = parts.length > 2 ? parts[2] : "";
        String pkg = parts.length > 3 ? parts[3] : "";
        String endpoint = "login".equals(action) ? "game/login" : "order".equals(action) ? "game/order"
                : "payChannel".equals(action) ? "game/payChannel" : "?";
        if ("?".equals(endpoint) || parts.length != 4 || pkg.isEmpty()) {
            return StandInServer.Reply.notFound(endpoint, new LinkedHashMap<String, String>());
        }
        if (!"POST".equals(method)) {
            return StandInServer.Reply.status(endpoint, 405, "POST only", new LinkedHashMap<String, String>());
        }
        if (server.gameServerDown) {
            return StandInServer.Reply.status(endpoint, 503, "unavailable", new LinkedHashMap<String, String>());
        }
        if ("game/login".equals(endpoint)) {
            return login(pkg, body);
        } else if ("game/order".equals(endpoint)) {
            return order(pkg, body);
        }
        return payNotice(body);
    }

    private static String answer(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", Integer.valueOf(code));
        m.put("msg", msg);
        return Json.write(m);
    }

    private StandInServer.Reply login(String pkg, String body) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        Map<String, Object> json;
        try {
            json = Json.parseObject(body);
        } catch (RuntimeException e) {
            return StandInServer.Reply.json("game/login", answer(400, "bad json"), params, true);
        }
        for (Map.Entry<String, Object> e : json.entrySet()) {
            params.put(e.getKey(), e.getValue() == Json.NULL ? null : Json.text(e.getValue()));
        }
        String userId = params.get("userId");
        String text;
        synchronized (server.lock) {
            Account account = userId == null ? null : server.accounts.get(userId);
            if (!pkg.equals(params.get("packageId"))) {
                text = answer(2, "package mismatch");
            } else if (account == null) {
                text = answer(1, "user not found");
            } else if (account.banned) {
                text = answer(3, "user banned");
            } else {
                GameSession session = new GameSession(account.uid, server.newToken(), System.currentTimeMillis(),
                        params.get("device"), pkg, params.get("subPkgId"), params.get("auditState"));
                server.gameSessions.put(account.uid, session);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("code", Integer.valueOf(0));
                m.put("msg", "ok");
                m.put("uid", session.uid);
                m.put("token", session.token);
                m.put("loginTime", Long.valueOf(session.loginTime));
                m.put("needDot", Integer.valueOf(server.needDot));
                if (server.needRealNameAuth >= 0) {
                    m.put("needRealNameAuth", Integer.valueOf(server.needRealNameAuth));
                    m.put("idNo", account.realnameVerified ? account.idcardnum : "");
                }
                text = Json.write(m);
            }
        }
        return StandInServer.Reply.json("game/login", text, params, true);
    }

    private StandInServer.Reply order(String pkg, String body) {
        Map<String, String> params = Envelope.decodeForm(body);
        String text;
        synchronized (server.lock) {
            String uid = params.get("uid");
            GameSession session = uid == null ? null : server.gameSessions.get(uid);
            if (!pkg.equals(params.get("packageId"))) {
                text = answer(2, "package mismatch");
            } else if (session == null || !session.token.equals(params.get("token"))
                    || !String.valueOf(session.loginTime).equals(params.get("loginTime"))) {
                text = answer(4, "session expired");
            } else if (!isNumber(params.get("money")) || isEmpty(params.get("productId"))
                    || isEmpty(params.get("roleId")) || isEmpty(params.get("serverId"))) {
                text = answer(5, "bad order");
            } else {
                int id = server.nextGameOrder.incrementAndGet();
                GameOrder order = new GameOrder(id, uid, pkg, params.get("subPkgId"), params.get("serverId"),
                        params.get("roleId"), params.get("productId"), params.get("productName"),
                        params.get("productDesc"), params.get("money"), params.get("currency"), params.get("type"));
                server.gameOrders.put(Integer.valueOf(id), order);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("code", Integer.valueOf(0));
                m.put("msg", "ok");
                m.put("orderID", Integer.valueOf(id));
                text = Json.write(m);
            }
        }
        return StandInServer.Reply.json("game/order", text, params, true);
    }

    private StandInServer.Reply payNotice(String body) {
        Map<String, String> params = Envelope.decodeForm(body);
        String text;
        synchronized (server.lock) {
            PayOrder order = server.orders.get(params.get("cno"));
            if (order != null && order.isPaid()) {
                server.notifyGameServerLocked(order);
                text = "success";
            } else {
                text = "fail";
            }
        }
        return StandInServer.Reply.bytes("game/payChannel", "text/plain;charset=utf-8", text.getBytes(), params);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean isNumber(String s) {
        return s != null && s.matches("^\\d+$");
    }
}
