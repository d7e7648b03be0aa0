/*
 * Login reply that copies the token, user id, username, vsign, new-user flag, user type, phone and
 * "isrt" flag from the data object as strings, exposing two of them as booleans.
 */
package com.callaren.sdk.entity.response;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 登录帐号应答类
 */
public class ResponseLoginData extends ResponseData {

    private String mToken;
    private String mUid;
    private String mUsername;
    private String mVsign;
    private String mIsNew;
    private String mUserType;
    private String mPhone;
    private String mIsRT;

    public ResponseLoginData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        mToken = jsonData.optString("token", "");
        // The user id is read from the "rid" key, not "uid".
        mUid = jsonData.optString("rid", "");
        mUsername = jsonData.optString("username", "");
        mVsign = jsonData.optString("vsign", "");
        mIsNew = jsonData.optString("isnew", "");
        mUserType = jsonData.optString("usertype", "");
        mPhone = jsonData.optString("phone", "");
        mIsRT = jsonData.optString("isrt", "");

        // An empty or missing token is replaced by "1", so after parsing getLoginToken never
        // returns an empty string; it is null only when the reply had no data object.
        if(TextUtils.isEmpty(mToken)) {
            mToken = "1";
        }
    }

    public boolean isRT() {
        return "1".equals(mIsRT);
    }

    public String getLoginToken() {
        return mToken;
    }

    public String getUid() {
        return mUid;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getVsign() {
        return mVsign;
    }

    public String getUserType() {
        return mUserType;
    }

    public boolean isNew() {
        return "1".equals(mIsNew);
    }

    public String getPhone(){
        return mPhone;
    }

}
