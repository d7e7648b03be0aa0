/*
 * Guest login is an open login whose openid is the device id and whose opentype is GUEST, sent as
 * "1".
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrDeviceIdUtil;

public class RequestGuestLoginData extends RequestOpenLoginData {

    public RequestGuestLoginData(Context ctx) {
        super(ctx, MrDeviceIdUtil.getDeviceId(ctx), OPENTYPE.GUEST);
    }
}
