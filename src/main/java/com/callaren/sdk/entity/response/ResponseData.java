/*
 * Base of every reply type here: the constructor keeps the raw JSON text, reads the top-level
 * "code" and "msg", and, when a "data" object exists, reads its "time" and "sign" and hands it to
 * the subclass's parseData. Because parseData runs inside the super constructor, subclass fields
 * are set before the subclass's own field initializers run, so giving such a field an initializer
 * would overwrite the parsed value. validateSign can be called afterwards to check the data object
 * against its sign.
 */
package com.callaren.sdk.entity.response;

import android.text.TextUtils;

import com.callaren.sdk.utils.MessageDigestHelper;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.MrRequestMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 响应数据抽象类
 */
public abstract class ResponseData {

    /**
     * Stays -1 when the text is not valid JSON or has no "code".
     */
    private int mCode = -1;
    private String mMsg;
    private String mTime;
    private String mSign;
    private JSONObject mDataJSON;
    private String mRawResponse;

    public ResponseData(String data) {
        mRawResponse = data;
        parseRawResponse(mRawResponse);
    }

    private void parseRawResponse(String data) {
        try {
            // Any parse failure, including one thrown inside parseData, is caught below and only
            // printed, leaving the fields set so far.
            JSONObject dataJSON = new JSONObject(data);

            mCode = dataJSON.optInt("code", -1);
            mMsg = dataJSON.optString("msg", "");
            mDataJSON = dataJSON.optJSONObject("data");

            // Without a data object parseData never runs, so subclass fields keep Java defaults
            // (null, 0, false) rather than the empty-string defaults they use.
            if (mDataJSON != null) {
                mTime = mDataJSON.optString("time", "");
                mSign = mDataJSON.optString("sign", "");
                parseData(mDataJSON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析data的Json数据
     * @param jsonData 响应数据中的data
     */
    protected abstract void parseData(JSONObject jsonData);

    /**
     * 获取原始的服务器响应数据
     * @return 返回原始的服务器响应数据
     */
    public String getRawResponse() {
        return mRawResponse;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getTime() {
        return mTime;
    }

    public String getSign() {
        return mSign;
    }

    public JSONObject getDataJSON() {
        return mDataJSON;
    }

    /**
     * 验证响应数据的签名
     */
    public boolean validateSign() {

        if (mDataJSON == null) {
            MrLogger.e("the data of response is null, so no need to validate sign");
            return true;
        }

        String sign = "";

        if (!TextUtils.isEmpty(mSign)) {
            sign = mSign;
        } else {
            return false;
        }

        // Every data value except "sign" itself is signed: values, not keys, are joined in sorted
        // key order with no separator, a fixed suffix is appended, and the digest is compared with
        // mSign. E.g. data {"uid":"7","time":"100","sign":"s"} gives "1007" plus the suffix.
        Iterator<String> it = mDataJSON.keys();
        MrRequestMap signMap = new MrRequestMap();

        while (it.hasNext()) {
            String key = it.next();
            if ("sign".equals(key)) continue;
            signMap.put(key, mDataJSON.optString(key, ""));
        }

        List<String> keys = new ArrayList<String>(signMap.keySet());
        Collections.sort(keys);

        String params = "";

        for (String key : keys) {
            params += signMap.get(key);
        }

        params += "YOUR_SIGN_KEY";

        params = MessageDigestHelper.MD5_DIGEST_HEX(params);

        if (sign.equals(params)) {
            MrLogger.d("validate sign successfully");
            return true;
        } else {
            MrLogger.d("validate sign failed");
            return false;
        }

    }
}
