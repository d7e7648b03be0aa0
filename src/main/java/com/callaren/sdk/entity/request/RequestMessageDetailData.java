/*
 * Builds the request for one message's detail, adding the user id, the message id and the message
 * type to the shared parameters.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.utils.MrRequestMap;

public class RequestMessageDetailData extends RequestData {

    private String messageId, type, uid;

    public RequestMessageDetailData(Context context, String uid, String messageId, String type) {
        super(context);
        this.uid = uid;
        this.messageId = messageId;
        this.type = type;
    }

    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap params = super.buildRequestParams();
        params.put("uid", uid);
        // The keys for the message id and type come from MrConstants rather than literals, so
        // their wire names are set there.
        params.put(MrConstants._MESSAGEID, messageId);
        params.put(MrConstants._MESSAGE_TYPE, type);
        return params;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.game-sdk.example/message/?ct=message&ac=detail";
    }
}
