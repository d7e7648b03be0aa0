/*
 * Sends start, registration and purchase actions to GDTAction. There is no separate setup step, so
 * init only fires the start action, and only when it is given an Activity. startApp adds a
 * next-day retention flag based on the stored first-activation time. payEvent turns the price in
 * payInfo into fen and scales it by a weight read from metadata. activateApp, onResume, onPause
 * and setUserUniqueID only log.
 */
package com.callaren.common.plugin.adstatistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.callaren.common.api.AdApi;
import com.callaren.sdk.utils.MetadataHelper;
import com.callaren.sdk.utils.MrActivateFlagUtil;
import com.callaren.sdk.utils.MrLogger;
import com.qq.gdt.action.GDTAction;

import org.json.JSONException;
import org.json.JSONObject;

public class MrGDTActionSDK implements AdApi{

    @Override
    public void init(Context context) {

        // 初始化sdk => 由于GDTAction是激活和注册统计事件，就不需要额外初始化
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            startApp(activity);
        }

    }

    @Override
    public void activateApp(Activity activity) {
        MrLogger.d("MrGDTActionSDK activateApp is called, but do nothing");
    }

    @Override
    public void startApp(Activity activity) {
        MrLogger.d("MrGDTActionSDK startApp is called");

        try {
            JSONObject jsonObject = new JSONObject();

            String firstActivateTime = MrActivateFlagUtil.getActivateTime(activity);
            if (!TextUtils.isEmpty(firstActivateTime)) {
                long time = Long.parseLong(firstActivateTime);
                // One day is 86,400,000 ms. time - time % dayTime rounds the activation time down
                // to the start of its epoch day, and startTime is the time elapsed since then.
                // Example: activation at 10h into a day and now at 30h after that day's start
                // gives startTime 30h, which lies in [24h, 48h), so the flag is set; at 50h it is
                // not.
                int dayTime = 24 * 60 * 60 * 1000;
                long startTime = System.currentTimeMillis() - (time - time % dayTime);
                if (startTime >= dayTime && startTime < 2*dayTime) {
                    jsonObject.put("length_of_stay", 1); // 次日留存
                }
            }

            // audience_type 0 is sent on every start action, with or without the retention flag.
            jsonObject.put("audience_type", 0); // 人群附加权限

             GDTAction.logAction("START_APP", jsonObject); // 启动应用
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void registerEvent(Activity activity) {
        MrLogger.d("MrGDTActionSDK registerEvent is called");
        GDTAction.logAction("REGISTER"); // 注册
    }

    @Override
    public void payEvent(Activity activity, String payInfo) {
        MrLogger.d("MrGDTActionSDK payEvent is called");
        try {
            JSONObject jsonObject = new JSONObject();

            // 获取当次支付的RMB金额，并转换成分
            if (!TextUtils.isEmpty(payInfo)) {
                // The price is read in whole yuan; a missing or non-numeric price gives 0, and
                // then no purchase is sent. Example: price 6 with weight 2 gives 600 fen, then a
                // value of 1200.
                int price = new JSONObject(payInfo).optInt("price", 0);
                if (price != 0) {
                    // 支付资产的价值，以分为单位，如果为0元，则不要回传
                    int cost = price * 100;

                    int cost_multi = MetadataHelper.getGdtPayWeights(activity);

                    cost = cost * cost_multi;

                    jsonObject.put("value", cost); // 支付 可选，支付资产值，整形，单位为分，如果为1元固定写100
                    GDTAction.logAction("PURCHASE", jsonObject);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume(Activity activity) {
        MrLogger.d("MrGDTActionSDK onResume is called");

    }

    @Override
    public void onPause(Activity activity) {
        MrLogger.d("MrGDTActionSDK onPause is called, but It do nothing");

    }

    @Override
    public void setUserUniqueID(String userId) {

        MrLogger.d("MrGDTActionSDK setUserUniqueID is called, but It do nothing");
    }
}
