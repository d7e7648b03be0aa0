/*
 * Reply with no payload fields; parseData is empty and only the base values are available.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

public class ResponsePwdData extends ResponseData{

    public ResponsePwdData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {}
}
