/*
 * Stand-in server: the SDK's request envelope and answer signature, done the way the client's
 * RequestData / LocalDataProtection / ResponseData do them.
 * Request: form field "data" = Base64(UTF-8 JSON of all fields + "sign"); "password" travels as
 * Base64(AES/ECB/PKCS5Padding(password)) with the client's key text. sign = md5 hex of the values
 * of every other key, keys sorted, joined with no separator, followed by the client's sign key
 * text (a null value counts as the text "null").
 * Answer: {"code":..,"msg":..,"data":{..,"time":..,"sign":..}} with data.sign made by the same
 * rule over data's other keys (each value as the client's optString reads it).
 */
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Envelope {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset ASCII = Charset.forName("US-ASCII");

    /** The sign key text exactly as the client code carries it. */
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /** The AES key text exactly as the client code carries it (LocalDataProtection). */
    public static final String AES_KEY = "YOUR_AES_KEY_16B";

    private Envelope() {
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of the text. */
    public static String md5Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(UTF8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decodes an application/x-www-form-urlencoded body (or query string) into name → value. */
    public static Map<String, String> decodeForm(String body) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        if (body == null || body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            } catch (IllegalArgumentException badEscape) {
                form.put(name, value);
            }
        }
        return form;
    }

    /** The JSON object carried Base64-encoded in the form field "data". */
    public static Map<String, Object> decodeData(String data) {
        if (data == null || data.isEmpty()) {
            throw new IllegalArgumentException("no data field");
        }
        byte[] json = Base64.getDecoder().decode(data.trim());
        return Json.parseObject(new String(json, UTF8));
    }

    /** The request sign the client computes over its fields (every key but "sign"). */
    public static String requestSign(Map<String, Object> params) {
        return signOf(params);
    }

    /** The sign of an answer's data object (every key but "sign"). */
    public static String dataSign(Map<String, Object> data) {
        return signOf(data);
    }

    private static String signOf(Map<String, Object> values) {
        List<String> keys = new ArrayList<String>(values.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(Json.text(values.get(key)));
        }
        sb.append(SIGN_KEY);
        return md5Hex(sb.toString());
    }

    /** True when params carries a "sign" equal to the sign of its other fields. */
    public static boolean signMatches(Map<String, Object> params) {
        Object sign = params.get("sign");
        return sign instanceof String && sign.equals(requestSign(params));
    }

    /** Decrypts the Base64 password field; null for null/JSON null; throws on a bad cipher text. */
    public static String decryptPassword(Object encrypted) {
        if (!(encrypted instanceof String)) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(ASCII), "AES"));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode((String) encrypted));
            return new String(plain, UTF8);
        } catch (Exception e) {
            throw new IllegalArgumentException("password field does not decrypt: " + e);
        }
    }

    /** Encrypts a password the way the client does (null or "" gives null). */
    public static String encryptPassword(String password) {
        if (password == null || password.isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(ASCII), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the form body the client sends for the given fields: adds "sign" (password already
     * encrypted by the caller), Base64 and URL-encodes the JSON. Handy for tests of the server.
     */
    public static String encodeRequest(Map<String, Object> params) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(params);
        copy.remove("sign");
        copy.put("sign", requestSign(copy));
        String b64 = Base64.getEncoder().encodeToString(Json.write(copy).getBytes(UTF8));
        try {
            return "data=" + java.net.URLEncoder.encode(b64, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The answer text. With data null the answer has no "data" key; otherwise "time" is added when
     * missing and "sign" is computed over data's other values.
     */
    public static String answer(int code, String msg, Map<String, Object> data) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("code", Integer.valueOf(code));
        body.put("msg", msg == null ? "" : msg);
        if (data != null) {
            Map<String, Object> signed = new LinkedHashMap<String, Object>(data);
            signed.remove("sign");
            if (!signed.containsKey("time")) {
                signed.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
            }
            signed.put("sign", dataSign(signed));
            body.put("data", signed);
        }
        return Json.write(body);
    }
}
