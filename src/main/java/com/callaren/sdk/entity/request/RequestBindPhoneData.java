/*
 * Builds the request that completes a phone binding, sending the user id, the phone number and the
 * code the user received, on top of the shared parameters.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

public class RequestBindPhoneData extends RequestData {

    private String uid;
    private String phone;
    private String code;


    public RequestBindPhoneData(Context context, String uid, String phone, String code) {
        super(context);
        this.uid = uid;
        this.phone = phone;
        this.code = code;
    }

    @Override
    protected MrRequestMap buildRequestParams() {
        MrRequestMap mrRequestMap = super.buildRequestParams();
        mrRequestMap.put("uid",uid);
        mrRequestMap.put("phone",phone);
        // The code is sent under "code", whereas RequestBindData uses "verify" for its code.
        mrRequestMap.put("code",code);
        return mrRequestMap;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.game-sdk.example/sdk/?ct=extend&ac=bindPhone";
    }
}
