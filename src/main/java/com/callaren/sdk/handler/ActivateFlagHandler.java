/*
 * Runs the activation request only once per device. activate reads a stored flag, and unless that
 * flag equals the activated marker constant, it builds an activation request from the context and
 * hands it to an activation model to execute.
 */
package com.callaren.sdk.handler;

import android.content.Context;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.request.RequestActivateData;
import com.callaren.sdk.model.activate.MrActivateModel;
import com.callaren.sdk.utils.MrActivateFlagUtil;
import com.callaren.sdk.utils.MrLogger;

/**
 * 功能描述: 激活处理类
 *
 */
public class ActivateFlagHandler {

    /**
     * 功能描述: sdk激活逻辑
     *
     * @param context 上下文
     */
    public static void activate(Context context) {
        MrLogger.d("ActivateFlagHelper activate() is called");
        if (checkLocalFlag(context)) {
            MrLogger.d("The device was already activated");
            //已激活不做处理
        } else {
            MrLogger.d("The device is not activated");
            //未激活执行激活请求
            MrActivateModel mrActivateModel = new MrActivateModel(context, new RequestActivateData(context));
            mrActivateModel.executeTask();
        }
    }

    /**
     * 功能描述: 是否已经激活
     *
     * @param context 上下文
     * @return 是否已经激活
     */
    private static boolean checkLocalFlag(Context context) {
        // Calling equals on the constant means a null stored flag does not throw. A missing flag
        // simply counts as not activated, so the request is sent.
        return MrConstants.ACTIVATE_FLAG.equals(MrActivateFlagUtil.getFlag(context));
    }
}
