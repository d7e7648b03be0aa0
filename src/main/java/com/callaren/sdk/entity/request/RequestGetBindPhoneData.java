/*
 * Builds the request that looks up the phone bound to a user, adding only the user id under "uid"
 * to the shared parameters.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

public class RequestGetBindPhoneData extends RequestData {

    private String uid;

    public RequestGetBindPhoneData(Context context, String uid) {
        super(context);
        this.uid = uid;
    }

    @Override
    protected MrRequestMap buildRequestParams() {
        MrRequestMap mrRequestMap = super.buildRequestParams();
        // The uid is not checked here, so a null or empty id is passed through.
        mrRequestMap.put("uid", uid);
        return mrRequestMap;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.game-sdk.example/sdk/?ct=extend&ac=getBindPhone";
    }
}
