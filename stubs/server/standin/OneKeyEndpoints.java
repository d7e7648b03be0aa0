/*
 * Stand-in server: the one-key login service (https://api.253.com, oneKey), which turns a one-key token
 * into the phone number of the device's SIM.
 * POST /onekey/getphone, multipart/form-data with the fields appId and token (the client's
 * NetworkUtil sends every api.253.com request this way). The token is the one the carrier stand-in
 * (stubs/com/chuanglan/shanyan_sdk/OneKeyAuth) hands out, "<nonce>.<hex HMAC-SHA256 of
 * "<appId>.<nonce>" keyed with the app key>": it is checked with the app key on file for the app id
 * (oneKeyAppId, oneKeyAppKey) and each nonce is taken once, so a token made with another key, a
 * made-up one and a used one are refused.
 * Answer: {"code":200000,"msg":..,"data":{"tradeNo":..,"mobileName":..}} with mobileName =
 * devicePhone encrypted DES/ECB/PKCS5Padding, the key being the first 8 bytes of the app key (UTF-8),
 * written as lower-case hex; the number may then log in once by user/login type free without an SMS code.
 * Refusals: 400001 missing field, 403001 unknown app id, 403002 bad or used token; no data.
 */
package standin;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

final class OneKeyEndpoints {

    static final int OK = 200000;
    static final int E_MISSING = 400001;
    static final int E_APP_ID = 403001;
    static final int E_TOKEN = 403002;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final StandInServer server;

    OneKeyEndpoints(StandInServer server) {
        this.server = server;
    }

    StandInServer.Reply handle(String method, String path, String body, String contentType) {
        Map<String, String> params = multipart(body, contentType);
        if (!"/onekey/getphone".equals(path)) {
            return StandInServer.Reply.notFound("?", params);
        }
        if (!"POST".equals(method)) {
            return StandInServer.Reply.status("oneKey", 405, "POST only", params);
        }
        return StandInServer.Reply.json("oneKey", getPhone(params.get("appId"), params.get("token")), params, true);
    }

    private String getPhone(String appId, String token) {
        if (appId == null || appId.isEmpty() || token == null || token.isEmpty()) {
            return answer(E_MISSING, "缺少appId或token", null);
        }
        String appKey = server.oneKeyAppKey;
        if (!appId.equals(server.oneKeyAppId)) {
            return answer(E_APP_ID, "appId无效", null);
        }
        int dot = token.indexOf('.');
        String nonce = dot > 0 ? token.substring(0, dot) : "";
        String mac = dot > 0 ? token.substring(dot + 1) : "";
        if (nonce.isEmpty() || !MessageDigest.isEqual(hmacHex(appKey, appId + "." + nonce).getBytes(UTF8),
                mac.getBytes(UTF8))) {
            return answer(E_TOKEN, "token无效", null);
        }
        String phone = server.devicePhone;
        synchronized (server.lock) {
            if (!server.oneKeyNonces.add(nonce)) {
                return answer(E_TOKEN, "token已使用", null);
            }
            server.oneKeyPhones.add(phone);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("tradeNo", server.newToken());
        data.put("mobileName", desHex(appKey, phone));
        return answer(OK, "成功", data);
    }

    private static String answer(int code, String msg, Map<String, Object> data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", Integer.valueOf(code));
        m.put("msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        return Json.write(m);
    }

    /** The fields of a multipart/form-data body (text parts only). */
    static Map<String, String> multipart(String body, String contentType) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0 || body == null) {
            return fields;
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).trim();
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            Matcher name = NAME.matcher(part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            fields.put(name.group(1), value);
        }
        return fields;
    }

    private static String hmacHex(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(UTF8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String desHex(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF8))));
            return hex(cipher.doFinal(text.getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
