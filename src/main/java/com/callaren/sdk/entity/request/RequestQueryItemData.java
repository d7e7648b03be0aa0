/*
 * Builds the product-list query, joining any number of product ids into one comma-separated value
 * sent as productids.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

/** 获取商品信息
 */
public class RequestQueryItemData extends RequestData {

    /**
     * Starts empty, so a call with no ids sends an empty string and the trim below is skipped.
     */
    private String productids = "";

    public RequestQueryItemData(Context ctx, String... productids) {
        super(ctx);
        // Each id gets a trailing comma, e.g. ("a","b") gives "a,b,", and the step below cuts the
        // last one to give "a,b".
        for (String productid : productids) {
            this.productids += productid + ",";
        }
        // 去掉末尾多余的逗号
        if(productids!=null && productids.length>0)
            this.productids = this.productids.substring(0,this.productids.length()-1);
    }

    @Override
    protected MrRequestMap buildRequestParams() {
        MrRequestMap mrmap = super.buildRequestParams();
        mrmap.put("productids",productids);
        return mrmap;
    }

    @Override
    public String getRequestUrl() {
        return "https://payment.vendor.example/?ac=productList";
    }
}
