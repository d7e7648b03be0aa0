/*
 * Builds the request that checks whether a user has new messages, adding the user id under "uid"
 * to the shared parameters and sending them to a fixed endpoint.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

public class RequestMessageHasNewData extends RequestData {

    private String uid;

    public RequestMessageHasNewData(Context context, String uid) {
        super(context);
        this.uid = uid;
    }

    @Override
    protected MrRequestMap buildRequestParams() {
        MrRequestMap mrRequestMap = super.buildRequestParams();
        mrRequestMap.put("uid", uid);
        return mrRequestMap;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.game-sdk.example/message/?ct=message&ac=hasNew";
    }
}
