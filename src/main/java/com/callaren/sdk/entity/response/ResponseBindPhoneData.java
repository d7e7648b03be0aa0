/*
 * Reply with an empty parseData; callers use only the base code, message, time and sign.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

public class ResponseBindPhoneData extends ResponseData {

    public ResponseBindPhoneData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {}
}
