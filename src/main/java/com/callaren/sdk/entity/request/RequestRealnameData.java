/*
 * Submits a real-name verification. The constructor stores a user id, username, ID card number and
 * full name, and buildRequestParams adds all four to the superclass map for the fixed extend
 * endpoint.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

/** 实名认证提交操作
 */
public class RequestRealnameData extends RequestData {
    private String uid;
    private String username;
    private String idcardnum;
    private String fullname;

    public RequestRealnameData(Context ctx, String uid, String username, String idcardnum, String fullname) {
        super(ctx);
        this.uid = uid;
        this.username = username;
        this.idcardnum = idcardnum;
        this.fullname = fullname;
    }

    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap mrmap = super.buildRequestParams();
        // Values are sent exactly as stored; no format or length check on the ID number or name is
        // made here.
        mrmap.put("uid",uid);
        mrmap.put("username",username);
        mrmap.put("idcardnum",idcardnum);
        mrmap.put("fullname",fullname);
        return mrmap;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.vendor.example/sdk/?ct=extend&ac=realname";
    }
}
