/*
 * Builds the activation request, which sends the shared parameters plus the device's installed-app
 * list.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.DeviceUtil;
import com.callaren.sdk.utils.MrRequestMap;

public class RequestActivateData extends RequestData {

    public RequestActivateData(Context ctx) {
        super(ctx);
    }
    
    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap params = super.buildRequestParams();
        // Stored under app_list, so this value is also part of the string the signature in
        // RequestData is computed over.
        params.put("app_list", DeviceUtil.getInstalledAppList(mCtx));
        return params;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.game-sdk.example/sdk/?ct=user&ac=activate";
    }
}
