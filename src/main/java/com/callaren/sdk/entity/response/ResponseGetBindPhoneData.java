/*
 * Query reply for the phone bound to an account; keeps "phone" from the data object, or an empty
 * string when absent.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

//查询绑定手机号
public class ResponseGetBindPhoneData extends ResponseData {

    private String phone;

    public ResponseGetBindPhoneData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        phone = jsonData.optString("phone", "");
    }

    public String getPhone() {
        return phone;
    }
}
