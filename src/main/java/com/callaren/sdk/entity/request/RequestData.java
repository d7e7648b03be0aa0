/*
 * Base class for every SDK request: subclasses extend buildRequestParams with their own keys and
 * name an endpoint, and this class turns the result into a signed, encoded body. getRequestParams
 * drives the path. It calls signRequestParams, which calls the overridden buildRequestParams,
 * sorts the keys, encrypts any password and appends an MD5 sign. The map then becomes JSON, then
 * Base64, then URL-encoded text behind "data=". Every value is read at build time, so two builds
 * of the same object can differ, for example in time.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;
import android.util.Base64;

import com.callaren.sdk.utils.DeviceUtil;
import com.callaren.sdk.utils.LocalDataProtection;
import com.callaren.sdk.utils.MessageDigestHelper;
import com.callaren.sdk.utils.MetadataHelper;
import com.callaren.sdk.utils.MrDeviceIdUtil;
import com.callaren.sdk.utils.MrRequestMap;
import com.callaren.sdk.utils.SharedPreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/*
 * 抽象类，请求数据的构建就在这里完成
 */
public abstract class RequestData {

    protected Context mCtx;

    public RequestData(Context context) {
        this.mCtx = context;
    }

    protected String getDeviceId() {
        return MrDeviceIdUtil.getDeviceId(mCtx);
    }

    protected String getGameId() {
        return MetadataHelper.getMrGameId(mCtx);
    }

    protected String getPlatform() {
        return MetadataHelper.getMrPlatform(mCtx);
    }

    protected String getAdId() {
        return MetadataHelper.getMrAdId(mCtx);
    }


    protected String getOsVersion() {
        return DeviceUtil.getOsVersion();
    }

    protected String getAppVersion() {
        return DeviceUtil.getAppVersionCode(mCtx);
    }

    protected String getBrand() {
        return DeviceUtil.getBrand();
    }

    protected String getLang() {
        return DeviceUtil.getLang();
    }

    protected String getTimestamp() {
        // Seconds since the epoch: 5999 milliseconds gives "5", because integer division drops the
        // remainder.
        long timestamp = System.currentTimeMillis() / 1000L;
        return timestamp + "";
    }

    /**
     * 获取请求参数
     */
    public String getRequestParams() {
        // 签名请求参数
        MrRequestMap params = signRequestParams();
        // The whole map, including sign and the encrypted password, becomes the JSON payload.
        JSONObject jsonObject = new JSONObject(params);
        String rawRequest = jsonObject.toString();
        String request = "";
        try {
            // Encodes as Base64 without line breaks, then URL-encodes the result so characters
            // such as + and / survive in a form body.
            request = URLEncoder.encode(new String(Base64.encode(rawRequest.getBytes("utf-8"), Base64.NO_WRAP), "utf-8"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If encoding throws, request stays empty and the body is just data= with nothing after
        // it.
        return "data=" + request;
    }

    /**
     * 对请求参数进行签名操作
     *
     * @return 签名之后的请求参数
     */
    private MrRequestMap signRequestParams() {
        MrRequestMap params = buildRequestParams();
        ArrayList<String> paramsKeys = new ArrayList<String>(params.keySet());
        // Sorting fixes the order in which the values are joined, so the server can rebuild the
        // same string; for example, keys time=9 and adid=x give "x9".
        Collections.sort(paramsKeys);

        String encryped_pass;

        String rawSignStr = "";
        String value;
        for (String s : paramsKeys) {
            value = params.get(s);
            //当参数中包含password的时候需要做加密并base64编码操作
            if ("password".equals(s)) {
                // The password is encrypted before it joins the sign string and is written back to
                // the map, so both the signature and the sent value use the encrypted form.
                encryped_pass = new LocalDataProtection().encrypt_base64(value);
                value = encryped_pass;
                params.put(s, encryped_pass);
            }

            // Only the values are joined, with no keys or separators.
            rawSignStr += value;
        }
        //签名方式采用MD5
        String sign = MessageDigestHelper.MD5_DIGEST_HEX(rawSignStr + "YOUR_SIGN_KEY");
        // The sign is added after the digest, so it is not part of its own input.
        params.put("sign", sign);
        return params;
    }

    protected MrRequestMap buildRequestParams() {
        MrRequestMap params = new MrRequestMap();
        params.put("deviceid", getDeviceId());
        params.put("gameid", getGameId());
        params.put("platform", getPlatform());
        params.put("adid", getAdId());
        params.put("os", getOs());
        params.put("osversion", getOsVersion());
        params.put("appversion", getAppVersion());
        params.put("sdkversion", getSDKVersion());
        params.put("brand", getBrand());
        params.put("lang", getLang());
        params.put("time", getTimestamp()); // 获取系统当前时间

        // 手机设备信息，如：IMEI，运营商，MAC
        params.put("imei", MrDeviceIdUtil.getImei(mCtx));
        params.put("operators", MrDeviceIdUtil.getOperator(mCtx));
        params.put("mac", MrDeviceIdUtil.getMac(mCtx));

        params.put("packagename", MrDeviceIdUtil.getPackageName(mCtx));
        params.put("packagesize", MrDeviceIdUtil.getPackageSize(mCtx));
        params.put("android_id", MrDeviceIdUtil.getAndroidId(mCtx));
        params.put("oaid", SharedPreferenceUtil.getOaid(mCtx));
        return params;
    }

    protected String getOs() {
        return "android";
    }

    protected String getSDKVersion() {
        return "v2.0.1";
    }

    public String getRequestMethod() {
        return "POST";
    }

    public abstract String getRequestUrl();

}
