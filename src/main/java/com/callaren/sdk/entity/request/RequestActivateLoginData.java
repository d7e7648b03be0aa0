/*
 * Sends only the shared parameters from RequestData to the activate-login endpoint and adds no
 * fields of its own.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

public class RequestActivateLoginData extends RequestData {

    public RequestActivateLoginData(Context ctx) {
        super(ctx);
    }

    @Override
    public String getRequestUrl() {
        return "https://api.game-sdk.example/sdk/?ct=user&ac=activateLogin";
    }
}
