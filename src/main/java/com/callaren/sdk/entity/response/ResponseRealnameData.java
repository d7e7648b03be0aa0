/*
 * Reads the integer "state" from the data object; optInt gives 0 when the key is absent.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

public class ResponseRealnameData extends ResponseData {

    private int state;

    public ResponseRealnameData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        state = jsonData.optInt("state");
    }

    public int getState() {
        return state;
    }

}
