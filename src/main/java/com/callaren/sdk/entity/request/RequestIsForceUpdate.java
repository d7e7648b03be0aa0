/*
 * Asks the update endpoint whether an update is forced, sending only the shared parameters from
 * RequestData.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

public class RequestIsForceUpdate extends RequestData {

    public RequestIsForceUpdate(Context ctx) {
        super(ctx);
    }

    @Override
    public String getRequestUrl() {
        return "https://api.game-sdk.example/update/?ct=sdkDownload&ac=isForceUpdate";
    }
}
