/*
 * Chooses between token login and guest login. doGuestLogin reads the saved login token through
 * the application context. A non-empty token hands the whole login to TokenLoginHandler; otherwise
 * a loading layout runs the guest-login presenter, and both paths report to the same callback.
 */
package com.callaren.sdk.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.present.loading.MrGuestLoginPresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.MrLoginTokenUtil;
import com.callaren.sdk.view.loading.MrLoadingLayout;

/**
 * 功能描述: 游客登录处理类(包含Token登录处理)
 *
 */
public class GuestLoginHandler {

    /**
     * 游客登录处理
     *
     * @param activity 上下文
     * @param callback 登录回调
     */
    public static void doGuestLogin(Activity activity, final MrCallback<ResponseLoginData> callback) {
        MrLogger.d("GuestLoginHandler doGuestLogin() is called");
        String localToken = MrLoginTokenUtil.getToken(activity.getApplicationContext());
        // TextUtils.isEmpty treats null and "" alike, so a missing or blank token both fall
        // through to guest login.
        if (!TextUtils.isEmpty(localToken)) {
            //记录在本地的token不为空执行token登录
            MrLogger.d("Execute Token Login");
            TokenLoginHandler.doTokenLogin(activity, callback);
        } else {
            //本地保存的localToken为空,执行游客登录
            MrLogger.d("Execute Guest Login");
            MrLoadingLayout<ResponseLoginData> loadingLayout = new MrLoadingLayout<>(activity);
            // The layout is tied to the activity, while the presenter receives only the
            // application context.
            loadingLayout.startUp(new MrGuestLoginPresent(activity.getApplicationContext()), callback);
        }
    }
}
