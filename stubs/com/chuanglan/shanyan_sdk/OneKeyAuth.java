/*
 * Stand-in for the one-key login SDK's token service (package com.chuanglan.shanyan_sdk), a vendor
 * download that no public registry serves. Only what com.callaren.sdk.shanyan.ShanYanSdk calls is
 * declared.
 *
 * The real SDK asks the mobile carrier, over the device's data connection, for a one-time token that
 * stands for this device's SIM; the app's server-side partner then turns the token into the phone
 * number. Here the token is made on the device: a random nonce and an HMAC-SHA256 of
 * "<appId>.<nonce>" keyed with the app key, "<nonce>.<hmac hex>". The stand-in server (stubs/server,
 * api.253.com) checks it with the app key it has on file for the app id and takes each nonce once,
 * so a token made with another key, a made-up token and a used one are refused there.
 * Every call is logged; the last token handed out is kept in lastToken.
 */
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OneKeyAuth {

    private static final String TAG = "OneKeyAuth";

    /** Codes of onFailure: init was not called (or without an app id or app key); no token could be made. */
    private static final int ERROR_NOT_INITIALIZED = 1001;
    private static final int ERROR_TOKEN = 1002;

    /** The last token handed out, null before one. */
    public static volatile String lastToken;

    private static volatile String appId;
    private static volatile String appKey;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Result of getToken. */
    public interface TokenListener {
        void onToken(String token);

        void onFailure(int code, String message);
    }

    public static void init(Context context, String appId, String appKey) {
        OneKeyAuth.appId = appId;
        OneKeyAuth.appKey = appKey;
        Log.i(TAG, "init appId=" + appId);
    }

    /** Hands out a one-time token for this device; answers at once, on the caller's thread. */
    public static void getToken(TokenListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Log.w(TAG, "getToken before init");
            listener.onFailure(ERROR_NOT_INITIALIZED, "未初始化");
            return;
        }
        String token;
        try {
            byte[] bytes = new byte[8];
            RANDOM.nextBytes(bytes);
            String nonce = hex(bytes);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes("UTF-8"), "HmacSHA256"));
            token = nonce + "." + hex(mac.doFinal((appId + "." + nonce).getBytes("UTF-8")));
        } catch (Exception e) {
            Log.w(TAG, "getToken failed", e);
            listener.onFailure(ERROR_TOKEN, String.valueOf(e));
            return;
        }
        lastToken = token;
        Log.i(TAG, "getToken " + token);
        listener.onToken(token);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
