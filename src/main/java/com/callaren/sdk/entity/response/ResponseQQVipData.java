/*
 * Keeps the "url" string from the reply's data object, falling back to an empty string when the
 * key is absent.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

public class ResponseQQVipData extends ResponseData {

    private String url;

    public ResponseQQVipData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        url = jsonData.optString("url", "");
    }

    public String getUrl() {
        return url;
    }
}
