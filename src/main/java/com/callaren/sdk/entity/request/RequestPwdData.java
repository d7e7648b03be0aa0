/*
 * Builds the password-recovery request from a phone number, a new password and an SMS code, adding
 * the three to the superclass parameter map sent to a fixed user endpoint.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

/** 找回密码
 */
public class RequestPwdData extends RequestData {
    /// 官方用户名
    private String phone;
    /// 密码
    private String password;
    /// 手机验证码
    private String verify;

    public RequestPwdData(Context ctx, String phone, String password, String verify) {
        super(ctx);
        this.phone = phone;
        this.password = password;
        this.verify = verify;
    }

    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap mrmap = super.buildRequestParams();
        // The three values go in as given; nothing here checks them for null or empty.
        mrmap.put("phone",phone);
        mrmap.put("verify",verify);
        mrmap.put("password",password);
        return mrmap;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.vendor.example/sdk/?ct=user&ac=findpsw";
    }
}
