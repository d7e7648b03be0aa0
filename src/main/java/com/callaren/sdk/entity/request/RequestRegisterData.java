/*
 * Builds the ordinary account registration request. Username, password, registration type and SMS
 * code are stored by the constructor and added to the superclass map for the register endpoint.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

/** 普通用户注册用户
 */
public class RequestRegisterData extends RequestData {
    /// 官方用户名
    private String username;
    /// 密码
    private String password;
    /// 注册类型
    private String type;
    /// 手机验证码
    private String verify;

    public RequestRegisterData(Context ctx, String username, String password, String type, String verify) {
        super(ctx);
        this.username = username;
        this.password = password;
        this.type = type;
        this.verify = verify;
    }

    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap mrmap = super.buildRequestParams();
        // This method puts all four keys on every build; it does not skip one whose value is null
        // or empty, so the caller decides what verify holds when no code was sent.
        mrmap.put("username",username);
        mrmap.put("password",password);
        mrmap.put("type",type);
        mrmap.put("verify",verify);
        return mrmap;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.vendor.example/sdk/?ct=user&ac=register";
    }
}
