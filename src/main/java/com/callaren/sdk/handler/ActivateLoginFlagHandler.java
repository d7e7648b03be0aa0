/*
 * Sends the guest-login activation report only once per device. activate compares a locally stored
 * login flag with its marker constant, and only on a mismatch does it build a login activation
 * request and run it through its model.
 */
package com.callaren.sdk.handler;

import android.content.Context;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.request.RequestActivateLoginData;
import com.callaren.sdk.model.activate.MrActivateLoginModel;
import com.callaren.sdk.utils.MrActivateLoginFlagUtil;
import com.callaren.sdk.utils.MrLogger;

/**
 * 功能描述: 游客激活逻辑统计类
 *
 */
public class ActivateLoginFlagHandler {

    /**
     * 功能描述:  游客登录激活逻辑
     *
     * @param context 上下文
     */
    public static void activate(Context context) {
        MrLogger.d("ActivateLoginFlagHelper activate() is called");
        if (checkLocalFlag(context)) {
            // 游客激活已上报过不做处理
            MrLogger.d("The device was already activated");
        } else {
            // 游客激活未上报过, 执行激活统计
            MrLogger.d("The device is not activated");
            // The request object is built from the same context the model gets, before the model
            // executes it.
            MrActivateLoginModel mrActivateLoginModel = new MrActivateLoginModel(context, new RequestActivateLoginData(context));
            mrActivateLoginModel.executeTask();
        }
    }

    /**
     * 功能描述: 校验游客激活标识
     *
     * @param context 上下文
     * @return 是否激活
     */
    private static boolean checkLocalFlag(Context context) {
        // Calling equals on the constant means a null or missing flag counts as not yet reported
        // rather than throwing.
        return MrConstants.ACTIVATE_LOGIN_FLAG.equals(MrActivateLoginFlagUtil.getFlag(context));
    }

}
