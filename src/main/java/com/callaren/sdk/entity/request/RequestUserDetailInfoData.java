/*
 * Fetches detailed user information for one username, the only field added to the superclass
 * parameters for the detailinfo endpoint.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

/**
 * 获取用户信息
 */
public class RequestUserDetailInfoData extends RequestData {

    private String username;

    public RequestUserDetailInfoData(Context ctx, String username) {
        super(ctx);
        this.username = username;
    }

    @Override
    public MrRequestMap buildRequestParams() {

        MrRequestMap mrmap = super.buildRequestParams();
        // The username is the sole lookup key; an empty or null value is put into the map
        // unchanged.
        mrmap.put("username",username);

        return mrmap;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.vendor.example/sdk/?ct=user&ac=detailinfo";
    }

}
