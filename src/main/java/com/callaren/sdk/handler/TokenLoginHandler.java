/*
 * Performs a token login by starting a new MrLoadingLayout with an MrTokenLoginPresent and the
 * caller's callback, which receives the ResponseLoginData result.
 */
package com.callaren.sdk.handler;

import android.app.Activity;

import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.present.loading.MrTokenLoginPresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.view.loading.MrLoadingLayout;

/**
 * Token登陆
 */
public class TokenLoginHandler {

    /**
     * 登陆请求
     *
     * @param activity        调用本方法的窗口
     * @param mrLoginCallback 用于处理登陆结果的回调
     */
    public static void doTokenLogin(Activity activity, MrCallback<ResponseLoginData> mrLoginCallback) {
        MrLogger.d("TokenLoginHandler doTokenLogin() is called");
        MrLoadingLayout<ResponseLoginData> mrLoginLoadingLayout = new MrLoadingLayout<>(activity);
        // No credentials are passed here; the presenter receives only the application Context.
        mrLoginLoadingLayout.startUp(new MrTokenLoginPresent(activity.getApplicationContext()), mrLoginCallback);
    }
}
