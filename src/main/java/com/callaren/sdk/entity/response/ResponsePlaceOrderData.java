/*
 * Order-placing reply that keeps four strings from the data object: "cno", "channel", "paycode"
 * and "paydata", each empty when its key is absent.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

/**
 * 下订单应答类
 */
public class ResponsePlaceOrderData extends ResponseData  {

    private String cno;
    private String channel;
    private String paycode;
    private String paydata;

    public ResponsePlaceOrderData(String data) {
        super(data);
    }


    @Override
    protected void parseData(JSONObject jsonData) {
        // All four stay null instead of empty when the reply carries no data object, since this
        // method then never runs.
        cno = jsonData.optString("cno", "");
        channel = jsonData.optString("channel", "");
        paycode = jsonData.optString("paycode", "");
        paydata = jsonData.optString("paydata", "");
    }

    public String getCno() {
        return cno;
    }

    public String getChannel(){
        return channel;
    }

    public String getPaycode() {
        return paycode;
    }

    public String getPaydata() {
        return paydata;
    }

}
