/*
 * Builds the request that asks for the state of one order, sending the user id and the order
 * number under uid and cno along with the shared parameters.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

public class RequestOrderStatusData extends RequestData {

    private String uid, cno;

    public RequestOrderStatusData(Context context, String uid, String cno) {
        super(context);
        this.uid = uid;
        this.cno = cno;
    }

    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap params = super.buildRequestParams();
        params.put("uid", uid);
        params.put("cno", cno);
        return params;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.game-sdk.example/sdk/?ct=extend&ac=orderState";
    }
}
