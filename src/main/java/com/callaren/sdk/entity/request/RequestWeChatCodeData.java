/*
 * Builds the WeChat request. Unlike the other requests, it replaces the parameter string instead
 * of extending the superclass map, so only the app id and the user id are sent to
 * MrConstants.WX_URL.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.config.MrConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 微信请求数据
 */
public class RequestWeChatCodeData extends RequestData {

    private String userId;

    public RequestWeChatCodeData(Context ctx, String userId) {
        super(ctx);
        this.userId = userId;
    }

    @Override
    public String getRequestParams() {
        // Produces key=value&key=value with both values URL-encoded as UTF-8; e.g. a userId of "a
        // b" is sent as "a+b". The superclass getRequestParams is never called.
        StringBuilder mrParams = new StringBuilder();

        try {
            mrParams.append(MrConstants._WX_APPID).append("=").append(URLEncoder.encode(MrConstants.WX_APPID_VAULE, "UTF-8")).append("&");
            mrParams.append(MrConstants._WX_SCENE).append("=").append(URLEncoder.encode(userId, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        return mrParams.toString();
    }

    @Override
    public String getRequestUrl() {
        return MrConstants.WX_URL;
    }
}
