/*
 * Builds the request for a user's message list; besides the shared parameters from RequestData, it
 * sends only the user id under "uid".
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

public class RequestMessageListData extends RequestData {

    private String uid;

    public RequestMessageListData(Context context, String uid) {
        super(context);
        this.uid = uid;
    }

    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap params = super.buildRequestParams();
        params.put("uid", uid);
        return params;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.game-sdk.example/message/?ct=message&ac=getList";
    }
}
