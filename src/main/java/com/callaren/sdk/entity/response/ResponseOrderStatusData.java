/*
 * Order status answer. A missing status or price parses as 0, so an answer without status never
 * reads as paid (2).
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

/**
 * 订单状态应答类
 */
public class ResponseOrderStatusData extends ResponseData {

    /** 2 已支付 */
    private int status;
    private int price;

    public ResponseOrderStatusData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        status = jsonData.optInt("status", 0);
        price = jsonData.optInt("price", 0);
    }

    public int getStatus() {
        return status;
    }

    public int getPrice() {
        return price;
    }
}
