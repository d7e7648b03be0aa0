/*
 * Login status check that sends only the parent class's common parameters to the loginStatus
 * address.
 */
package com.callaren.common.entity.request;

import android.content.Context;

import com.callaren.common.config.MrThirdConstants;
import com.callaren.sdk.entity.request.RequestData;

public class ThirdRequestLoginStatusData extends RequestData {
    public ThirdRequestLoginStatusData(Context ctx) {
        super( ctx );
    }

    @Override
    public String getRequestUrl() {
        return MrThirdConstants.LOGIN_STATUS_URL;
    }
}
