/*
 * Reply with no payload fields; only the base code, message, time and sign are read.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

public class ResponseActivateData extends ResponseData {

    public ResponseActivateData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {}
}
