/*
 * Queries the real-name verification state for one user, adding uid and username to the superclass
 * parameters for the realname_state endpoint.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

/** 实名认证状态
 */
public class RequestRealnameStateData extends RequestData {
    public RequestRealnameStateData(Context ctx,String uid,String username) {
        super(ctx);
        this.uid = uid;
        this.username = username;
    }
    /**
     * Declared after the constructor, which is legal in Java; the constructor still sets them
     * before any build call.
     */
    private String uid;
    private String username;

    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap mrmap = super.buildRequestParams();
        mrmap.put("uid",uid);
        mrmap.put("username",username);
        return mrmap;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.vendor.example/sdk/?ct=extend&ac=realname_state";
    }
}
