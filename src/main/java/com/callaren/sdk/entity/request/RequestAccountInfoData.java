/*
 * Builds the account-detail request: the shared device and app parameters from RequestData plus
 * the user id, sent to a fixed endpoint.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

public class RequestAccountInfoData extends RequestData {

    private String userid;
    
    public RequestAccountInfoData(Context ctx, String userid) {
        super(ctx);
        
        this.userid = userid;
    }

    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap params = super.buildRequestParams();
        // The field is named userid, but the key sent is uid.
        params.put("uid", userid);
        return params;
    }
    
    @Override
    public String getRequestUrl() {
        return "https://api.game-sdk.example/sdk/?ct=extend&ac=userdetail";
    }
}
