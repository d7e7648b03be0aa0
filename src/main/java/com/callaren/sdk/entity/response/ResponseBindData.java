/*
 * Reply to binding an account to a phone, holding the "username" and "phone" values from the data
 * object.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

/**
 * 绑定账号关联手机应答类
 */
public class ResponseBindData extends ResponseData {

    private String mUsername;
    private String mPhone;

    public ResponseBindData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // Both default to empty strings when absent; they stay null if the reply had no data
        // object.
        mUsername = jsonData.optString("username", "");
        mPhone = jsonData.optString("phone", "");
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPhone() {
        return mPhone;
    }

}
