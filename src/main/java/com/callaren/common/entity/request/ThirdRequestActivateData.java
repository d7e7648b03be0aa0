/*
 * Activation request that adds no parameters of its own; it only points the parent class's common
 * parameters at the activate address.
 */
package com.callaren.common.entity.request;

import android.content.Context;

import com.callaren.common.config.MrThirdConstants;
import com.callaren.sdk.entity.request.RequestData;

public class ThirdRequestActivateData extends RequestData {
	
	public ThirdRequestActivateData(Context ctx) {
		super(ctx);
	}
	
    @Override
    public String getRequestUrl() {
        return MrThirdConstants.ACTIVATE_URL;
    }

}
