/*
 * Rebuilds both sides of the SDK's signed wire format independently. A login request must be the
 * "data=" form field holding URL-encoded Base64 JSON, with the password AES-encrypted and an MD5
 * sign over the sorted field values. ResponseInitData.validateSign must accept only answers whose
 * data sign matches the same rule. The two private helpers compute the expected sign, so any
 * change to the sort order, the null rendering or the key suffix breaks both tests at once.
 */
package com.callaren.sdk.entity.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callaren.sdk.entity.response.ResponseInitData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The signed envelope every SDK request travels in, and the check of every signed answer. */
@RunWith(RobolectricTestRunner.class)
public class RequestEnvelopeTest {

    /**
     * BigInteger(1, ...) reads the digest as unsigned, and %032x left-pads with zeros, so a digest
     * with a leading zero byte still gives all 32 hex characters.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /**
     * Orders the keys alphabetically, skips "sign", joins the values with no separator (a JSON
     * null becomes "null"), appends the sign key text and hashes the result. For isLoginOpen "1"
     * and time "1700000000", the string being hashed starts "11700000000".
     */
    private static String signOf(JSONObject json) throws Exception {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!"sign".equals(key)) {
                keys.add(key);
            }
        }
        Collections.sort(keys);
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            values.append(json.isNull(key) ? "null" : json.getString(key));
        }
        return md5(values + "YOUR_SIGN_KEY");
    }

    @Test
    public void requestIsSignedBase64JsonWithTheEncryptedPassword() throws Exception {
        String body = new RequestR2LoginData(RuntimeEnvironment.getApplication(), "player01", "secret12")
                .getRequestParams();

        assertTrue(body.startsWith("data="));
        String encoded = body.substring("data=".length());
        // None of these characters may appear raw, so the standard Base64 output must arrive
        // percent-encoded. It is URL-decoded before the Base64 decode.
        assertFalse(encoded.contains("+") || encoded.contains("/") || encoded.contains("="));
        JSONObject json = new JSONObject(new String(
                Base64.getDecoder().decode(URLDecoder.decode(encoded, "utf-8")), "utf-8"));

        assertEquals("r2", json.getString("type"));
        assertEquals("player01", json.getString("username"));
        assertEquals("mrgame", json.getString("platform"));
        assertEquals("1001", json.getString("gameid"));
        assertEquals("android", json.getString("os"));
        // The password field must be the Base64 of AES/ECB/PKCS5Padding ciphertext under the
        // 16-byte ASCII key. Decrypting it must give back the plain password.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes("ASCII"), "AES"));
        assertEquals("secret12", new String(
                cipher.doFinal(Base64.getDecoder().decode(json.getString("password"))), "utf-8"));
        // The sign covers every other field the request actually sent, so adding a field to the
        // request changes the expected sign as well.
        assertEquals(signOf(json), json.getString("sign"));
    }

    @Test
    public void answerSignIsCheckedOverTheSortedDataValues() throws Exception {
        JSONObject data = new JSONObject().put("isLoginOpen", "1").put("floatName", "").put("time", "1700000000");
        // The sign is computed before it is added. signOf skips "sign" anyway, so the order would
        // not change the value.
        data.put("sign", signOf(data));
        JSONObject answer = new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
        assertTrue(new ResponseInitData(answer.toString()).validateSign());

        // The answer holds this same data object, so the change shows up in the next toString
        // without rebuilding the answer.
        data.put("isLoginOpen", "0");
        assertFalse("tampered data", new ResponseInitData(answer.toString()).validateSign());

        data.remove("sign");
        assertFalse("unsigned data", new ResponseInitData(answer.toString()).validateSign());

        answer.remove("data");
        // With no data object there are no values to check, so validation passes.
        assertTrue("an answer without data has nothing to sign", new ResponseInitData(answer.toString()).validateSign());
    }
}
