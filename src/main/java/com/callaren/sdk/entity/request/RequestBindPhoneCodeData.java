/*
 * Builds the request that asks for a verification code to bind a phone, adding the user id and the
 * phone number to the shared parameters.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

public class RequestBindPhoneCodeData extends RequestData {

    private String uid;
    private String phone;

    public RequestBindPhoneCodeData(Context context, String uid, String phone) {
        super(context);
        this.uid = uid;
        this.phone = phone;
    }


    @Override
    protected MrRequestMap buildRequestParams() {
        MrRequestMap mrRequestMap = super.buildRequestParams();
        // The keys are uid and phone; neither value is checked, so the caller must handle empty
        // values.
        mrRequestMap.put("uid",uid);
        mrRequestMap.put("phone",phone);
        return mrRequestMap;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.game-sdk.example/sdk/?ct=extend&ac=bindPhoneCode";
    }
}
