/*
 * Keeps "tradeNo" and "mobileName" strings from the data object; optString without a fallback
 * yields an empty string for a missing key.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

public class SYResponseGetPhoneData extends ResponseData {

    private String tradeNo;
    private String mobileName;

    public SYResponseGetPhoneData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        tradeNo = jsonData.optString("tradeNo");
        mobileName = jsonData.optString("mobileName");
    }

    public String getMobileName() {
        return mobileName;
    }

    public String getTradeNo() {
        return tradeNo;
    }
}
