/*
 * Reply whose data object carries nothing beyond the base fields, so parseData is empty.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

public class ResponseBindPhoneCodeData extends ResponseData {

    public ResponseBindPhoneCodeData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {}
}
