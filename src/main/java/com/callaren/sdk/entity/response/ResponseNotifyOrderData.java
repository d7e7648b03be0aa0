/*
 * Reply to an order notification; parseData reads nothing, so only the base fields are set.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

public class ResponseNotifyOrderData extends ResponseData {

    public ResponseNotifyOrderData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {}
}
