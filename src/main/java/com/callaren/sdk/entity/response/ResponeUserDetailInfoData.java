/*
 * Wraps a server reply and keeps the "phone" value from its data object, or an empty string when
 * that key is absent.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

public class ResponeUserDetailInfoData extends ResponseData {

    private String mPhone;

    public ResponeUserDetailInfoData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        mPhone = jsonData.optString("phone", "");
    }

    public String getmPhone() {
        return mPhone;
    }
}
