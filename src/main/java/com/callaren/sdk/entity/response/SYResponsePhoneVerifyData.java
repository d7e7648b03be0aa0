/*
 * Keeps the "tradeNo" string and the integer "isVerify" from the data object; a missing tradeNo
 * becomes empty text and a missing isVerify becomes 0.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

public class SYResponsePhoneVerifyData extends ResponseData {

    private String tradeNo;
    private int isVerify;

    public SYResponsePhoneVerifyData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        tradeNo = jsonData.optString("tradeNo");
        isVerify = jsonData.optInt("isVerify");
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public int getIsVerify() {
        return isVerify;
    }

}
