/*
 * Reads the "isnew" flag from the data object into a boolean.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

public class ResponseCodeData extends ResponseData {

    private boolean isNew;

    public ResponseCodeData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // True only for "1"; a numeric 1 also passes because optString turns it into "1", while
        // absent or other values give false.
        isNew = "1".equals(jsonData.optString("isnew", ""));
    }

    public boolean isNew() {
        return isNew;
    }
}
