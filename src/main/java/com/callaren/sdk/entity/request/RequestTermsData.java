/*
 * Calls the protocol endpoint of the user API, sending only the superclass parameters, with no
 * fields of its own.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

public class RequestTermsData extends RequestData {

    public RequestTermsData(Context ctx) {
        super(ctx);
    }

    @Override
    public String getRequestUrl() {
        return "https://api.vendor.example/sdk/?ct=user&ac=protocol";
    }
}
