/*
 * Builds a token-based login request. The login type is fixed to TYPE.TOKEN through
 * RequestLoginData, the stored token is added to the parent's parameters, and the URL comes from
 * the parent.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

/**
 * Token登录验证数据
 */
public class RequestTokenLoginData extends RequestLoginData {
    private String token;

    public RequestTokenLoginData(Context ctx, String token) {
        super(ctx, TYPE.TOKEN);
        this.token = token;
    }

    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap mrmap = super.buildRequestParams();
        mrmap.put("token",token);
        return mrmap;
    }
}
