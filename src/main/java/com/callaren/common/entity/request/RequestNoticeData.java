/*
 * Notice request that sends the parent class's common parameters plus the user's uid to a fixed
 * message address on a different host from the api3 addresses used elsewhere.
 */
package com.callaren.common.entity.request;

import android.content.Context;

import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.utils.MrRequestMap;

public class RequestNoticeData extends RequestData {

    private String uid;

    public RequestNoticeData(Context context, String uid) {
        super( context );
        this.uid = uid;
    }

    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap map = super.buildRequestParams();
        map.put( "uid", this.uid );
        return map;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.sdkapi.example/message/?ct=notice&ac=getNotice";
    }
}
