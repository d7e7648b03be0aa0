/*
 * Builds the request that hides one notice for a user, sending the user id and the notice id on
 * top of the shared parameters.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

public class RequestHideNoticeData extends RequestData {

    private String uid,broadcastId;

    public RequestHideNoticeData(Context context, String uid, String broadcastId) {
        super(context);
        this.uid = uid;
        this.broadcastId = broadcastId;
    }

    @Override
    protected MrRequestMap buildRequestParams() {
        MrRequestMap mrRequestMap = super.buildRequestParams();
        mrRequestMap.put("uid",uid);
        // The field is named broadcastId, but the key sent is plain id.
        mrRequestMap.put("id",broadcastId);
        return mrRequestMap;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.game-sdk.example/message/?ct=notice&ac=hideNotice";
    }
}
