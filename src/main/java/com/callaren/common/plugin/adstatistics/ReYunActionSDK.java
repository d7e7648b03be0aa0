/*
 * Forwards events to the ReYun Tracking SDK, after init registers it with an app key and a channel
 * id read from metadata. setUserUniqueID only stores the ID in a field, and registerEvent later
 * sends that stored value. So the ID has to be set before registration, or the field is still null
 * when it is passed. activateApp and startApp send named events, and onResume and onPause only
 * log.
 */
package com.callaren.common.plugin.adstatistics;

import android.app.Activity;
import android.content.Context;

import com.callaren.common.api.AdApi;
import com.callaren.sdk.utils.MetadataHelper;
import com.callaren.sdk.utils.MrLogger;
import com.reyun.tracking.sdk.Tracking;

import org.json.JSONException;
import org.json.JSONObject;

public class ReYunActionSDK implements AdApi{

    /**
     * Written only by setUserUniqueID and read only by registerEvent.
     */
    private String userId;


    @Override
    public void init(Context context) {
        MrLogger.d("ReYunActionSDK init is called");
        Tracking.initWithKeyAndChannelId(context, MetadataHelper.getReYunAppKey(context), MetadataHelper.getReYunChannelId(context));

    }

    @Override
    public void activateApp(Activity activity) {
        MrLogger.d("ReYunActionSDK activateApp is called");
        Tracking.setEvent("activateApp");
    }

    @Override
    public void startApp(Activity activity) {
        MrLogger.d("ReYunActionSDK startApp is called");
        Tracking.setEvent("startApp");
    }

    @Override
    public void registerEvent(Activity activity) {
        MrLogger.d("ReYunActionSDK registerEvent is called");
        Tracking.setRegisterWithAccountID(userId);
    }

    @Override
    public void payEvent(Activity activity, String payInfo) {
        MrLogger.d("ReYunActionSDK payEvent is called");
        // The price stays 0 when payInfo fails to parse or has no price field, and the payment is
        // still reported, with an amount of 0.
        int price = 0;
        try {
            price = new JSONObject(payInfo).optInt("price", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        /**
         * 设置支付事件
         * 参数说明：
         * orderId 必须是String类型
         * orderType 必须是String类型,支付描述 默认"undefined"
         * currencyType 支付类型 默认CNY
         * currencyAmount 支付金额 必须是double或者int类型
         */
        Tracking.setPayment("" + System.currentTimeMillis(), "undefined", "CNY", price);
    }

    @Override
    public void onResume(Activity activity) {
        MrLogger.d("ReYunActionSDK onResume is called,but do nothing");
    }

    @Override
    public void onPause(Activity activity) {
        MrLogger.d("ReYunActionSDK onPause is called,but do nothing");
    }

    @Override
    public void setUserUniqueID(String userId) {
        MrLogger.d("ReYunActionSDK setUserUniqueID is called");
        this.userId = userId;
    }
}
