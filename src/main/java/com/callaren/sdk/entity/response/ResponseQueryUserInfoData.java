/*
 * Keeps a user's id, username and phone from the data object; the id comes from the "rid" key, and
 * each value is empty when its key is absent.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

public class ResponseQueryUserInfoData extends ResponseData {

    private String uid;

    private String username;

    private String phone;

    public ResponseQueryUserInfoData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {

        uid         =   jsonData.optString("rid", "");
        username    =   jsonData.optString("username", "");
        phone       =   jsonData.optString("phone", "");

    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }


}
