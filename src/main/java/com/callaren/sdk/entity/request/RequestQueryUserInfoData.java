/*
 * Builds the user lookup request, sending a type and a username to the fixed user-id endpoint on
 * top of the superclass parameters.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

/** 用户信息查询
 */
public class RequestQueryUserInfoData extends RequestData {
    private String type;
    private String username;

    public RequestQueryUserInfoData(Context ctx, String type, String username) {
        super(ctx);
        this.type = type;
        this.username = username;
    }

    @Override
    protected MrRequestMap buildRequestParams() {
        MrRequestMap mrmap = super.buildRequestParams();
        // Both values are added exactly as passed in; the allowed values of type are chosen by the
        // caller, not checked here.
        mrmap.put("type",type);
        mrmap.put("username",username);
        return mrmap;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.vendor.example/sdk/?ct=user&ac=getuid";
    }
}
