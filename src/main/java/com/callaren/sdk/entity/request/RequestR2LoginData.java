/*
 * Builds the R2 username/password login request. The login type is fixed to TYPE.R2 through
 * RequestLoginData, which also supplies the URL, since none is overridden here.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

/** R2登录验证数据
 */
public class RequestR2LoginData extends RequestLoginData {
    private String username;
    private String password;
    public RequestR2LoginData(Context ctx, String username, String password) {
        super(ctx, TYPE.R2);
        this.username = username;
        this.password = password;
    }

    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap mrmap = super.buildRequestParams();
        // Credentials are added after the parent's login parameters, exactly as given.
        mrmap.put("username",username);
        mrmap.put("password",password);
        return mrmap;
    }
}
