/*
 * Builds a phone login request of type free on the shared login endpoint.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;
import android.text.TextUtils;

import com.callaren.sdk.utils.MrRequestMap;

public class RequestFreeLoginData extends RequestLoginData
{
    private String phone;
    private String verify;

    public RequestFreeLoginData(Context context, String phone, String verify)
    {
        super(context, RequestLoginData.TYPE.FREE);

        this.phone = phone;
        this.verify = verify;
    }

    @Override
    public MrRequestMap buildRequestParams()
    {
        MrRequestMap params = super.buildRequestParams();

        params.put("username", this.phone); // 手机号登录时需要
        // TextUtils.isEmpty is true for null or "", so the verify key is present only when a code
        // was given; username is always put.
        if(!TextUtils.isEmpty(this.verify)) {
            params.put("verify", this.verify); // 仅在有验证码时传入
        }

        return params;
    }
}
