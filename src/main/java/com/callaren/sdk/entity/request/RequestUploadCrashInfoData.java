/*
 * Uploads a crash report: one message string given at construction is added under message to the
 * superclass map and sent to the crash endpoint.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

/** 崩溃数据上传
 */
public class RequestUploadCrashInfoData extends RequestData {

    private String message;

    public RequestUploadCrashInfoData(Context mCtx, String message) {
        super(mCtx);
        this.message = message;
    }

    @Override
    public MrRequestMap buildRequestParams() {

        MrRequestMap mrmap = super.buildRequestParams();
        // The message is sent whole; this class does not trim or limit its length.
        mrmap.put("message",message);
        return mrmap;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.vendor.example/sdk/?ct=crash";
    }
}
