/*
 * Starts a user-info query for the given credentials by passing an MrQueryUserInfoPresent and the
 * caller's callback to a new MrLoadingLayout. The callback receives the ResponseQueryUserInfoData
 * result.
 */
package com.callaren.sdk.handler;

import android.app.Activity;

import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.entity.response.ResponseQueryUserInfoData;
import com.callaren.sdk.present.loading.MrQueryUserInfoPresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.view.loading.MrLoadingLayout;

/**
 * 用于查询用户的详情信息
 */
public class QueryUserInfoHandler {

    /**
     * 查询用户信息请求
     *
     * @param activity         Activity对象
     * @param username         用户账号
     * @param password         用户密码
     * @param mrQueryUserInfoCallback QueryUserInfo回调
     */
    public static void doQueryUserInfo(Activity activity, String username, String password, MrCallback<ResponseQueryUserInfoData> mrQueryUserInfoCallback) {
        MrLogger.d("QueryUserInfoHandler doQueryUserInfo() is called");
        // A new loading layout is built on every call. It gets the Activity itself, while the
        // presenter gets only the application Context along with the credentials.
        MrLoadingLayout<ResponseQueryUserInfoData> mrLoginLoadingLayout = new MrLoadingLayout<ResponseQueryUserInfoData>(activity);
        mrLoginLoadingLayout.startUp(new MrQueryUserInfoPresent(activity.getApplicationContext(), username, password), mrQueryUserInfoCallback);
    }
}
