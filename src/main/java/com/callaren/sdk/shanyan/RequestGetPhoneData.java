/*
 * Number lookup request: it sends the app id and the one-tap token as plain fields to a fixed URL.
 */
package com.callaren.sdk.shanyan;

import android.content.Context;

import com.callaren.sdk.entity.request.RequestData;

/**
 * 闪验取号：用一键登录 token 换取本机号码（返回的 mobileName 由 app key 做 DES 加密）。
 * NetworkUtil 对 https://api.253.com 的请求按 multipart 逐项发送 "key=value"，所以这里给出的是
 * 不编码的字段，不用平台请求的 data 封装和签名。
 */
public class RequestGetPhoneData extends RequestData {

    private String appId;
    private String token;

    public RequestGetPhoneData(Context context, String appId, String token) {
        super(context);
        this.appId = appId;
        this.token = token;
    }

    @Override
    public String getRequestParams() {
        // Values are joined without URL encoding; for example, appId a1 and token t give
        // appId=a1&token=t.
        return "appId=" + appId + "&token=" + token;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.253.com/onekey/getphone";
    }
}
