/*
 * Reports app activation, registration and payment to GDTTracker, after init sets it up with the
 * fixed platform string "ANDROID". The startApp, onResume, onPause and setUserUniqueID methods
 * only log, so nothing is sent for them. Every tracker call takes the application context, never
 * the activity itself.
 */
package com.callaren.common.plugin.adstatistics;

import android.app.Activity;
import android.content.Context;

import com.callaren.common.api.AdApi;
import com.callaren.sdk.utils.MrLogger;
import com.qq.e.track.GDTTracker;

public class AdTencentSDK implements AdApi{

    @Override
    public void init(Context context) {
        // Passing the application context means the tracker holds no reference to a short-lived
        // activity.
        GDTTracker.init(context.getApplicationContext(), "ANDROID");
        MrLogger.d("AdTencentSDK init is called");
    }

    @Override
    public void activateApp(Activity activity) {

        // 激活事件
        GDTTracker.activateApp(activity.getApplicationContext());
        MrLogger.d("AdTencentSDK activateApp is called");

    }

    @Override
    public void startApp(Activity activity) {
        MrLogger.d("AdTencentSDK startApp is called, but It do nothing");
    }

    @Override
    public void registerEvent(Activity activity) {
        GDTTracker.logEvent(activity.getApplicationContext(), "MOBILEAPP_REGISTER");
        MrLogger.d("AdTencentSDK registerEvent is called");
    }

    @Override
    public void payEvent(Activity activity, String payInfo) {
        // payInfo is ignored here, so every payment is logged as the same event with no amount.
        GDTTracker.logEvent(activity.getApplicationContext(), "MOBILEAPP_COST");
        MrLogger.d("AdTencentSDK payEvent is called");
    }

    @Override
    public void onResume(Activity activity) {
        MrLogger.d("AdTencentSDK onResume is called, but It do nothing");
    }

    @Override
    public void onPause(Activity activity) {
        MrLogger.d("AdTencentSDK onPause is called, but It do nothing");
    }

    @Override
    public void setUserUniqueID(String userId) {
        MrLogger.d("AdTencentSDK setUserUniqueID is called, but It do nothing");
    }
}
