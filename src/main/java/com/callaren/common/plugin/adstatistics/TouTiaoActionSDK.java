/*
 * Reports to the ByteDance AppLog SDK. init configures it with the app ID and platform string from
 * metadata, and the activation, start, resume and pause calls each become a named AppLog event.
 * Registration and purchase go through GameReportHelper instead. init also registers an observer
 * that saves the OAID to shared preferences once AppLog has loaded it. Every other method calls
 * AppLog directly and relies on the setup done in init.
 */
package com.callaren.common.plugin.adstatistics;

import android.app.Activity;
import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.callaren.common.api.AdApi;
import com.callaren.sdk.utils.MetadataHelper;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TouTiaoActionSDK implements AdApi{

    private static final String KEY_CHANNEL = "mrgame";

    @Override
    public void init(final Context context) {
        MrLogger.d("TouTiaoActionSDK init is called");
        // If the package has no string resource named app_name, the id is 0 and getString throws,
        // so init fails before AppLog is set up.
        int app_name = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
        String name = context.getResources().getString(app_name);

        String platform = MetadataHelper.getMrPlatform(context);
        String tt_app_id = MetadataHelper.getTouTiaoAppId(context);

        // 如果 appName 或 appId 错误，或传入了 null，会导致 crash，该 crash 不是 Bug
        InitConfig config = new InitConfig(tt_app_id, platform);
        config.setUriConfig(0); // 0（默认值）表示中国，1 表示新加坡，2 表示美国
        // Turns off the SDK's own logging; this class keeps logging through MrLogger.
        AppLog.setEnableLog(false);
        config.setEnablePlay(true);
        // The config is complete before init receives it, so the region and play settings above
        // apply.
        AppLog.init(context, config);

        AppLog.setOaidObserver(new IOaidObserver() {
            @Override
            public void onOaidLoaded(Oaid oaid) {
                // Only a non-null id is saved, so a value stored earlier is kept when the loaded
                // id is null.
                if(oaid.id != null) {
                    // 由于抖音归因需求，需要储存oaid
                    SharedPreferenceUtil.saveOaid(context, oaid.id);
                }
            }
        });
    }

    @Override
    public void activateApp(Activity activity) {
        MrLogger.d("TouTiaoActionSDK activateApp is called");
        AppLog.onEventV3("active_app");

    }

    @Override
    public void startApp(Activity activity) {
        MrLogger.d("TouTiaoActionSDK startApp is called");
        AppLog.onEventV3("startApp");
    }

    @Override
    public void registerEvent(Activity activity) {
        MrLogger.d("TouTiaoActionSDK registerEvent is called");
        /*
          channel：渠道
          success：注册成功or失败
          注册
         */
        GameReportHelper.onEventRegister(KEY_CHANNEL, true);
    }

    @Override
    public void payEvent(Activity activity, String payInfo) {
        MrLogger.d("TouTiaoActionSDK payEvent is called");
        // 付费事件，金额取自支付信息中的 price
        int price = 0;
        // A missing price or any parse failure leaves price at 0; the if/else below does not
        // change the value.
        try {
            price = new JSONObject(payInfo).optInt("price", 0);
            if (price != 0) {
            } else {
                price = 0;
            }
        } catch (JSONException e) {
            price = 0;
            e.printStackTrace();
        }

        // Only positive prices are reported, so zero or negative amounts send nothing. The
        // purchase is sent with a count of 1, success true and the whole price, and every
        // descriptive field is null.
        if (price > 0) {
            GameReportHelper.onEventPurchase(
                    null,
                    null,
                    null , 1, null,
                    null,
                    true, price);
        }


    }

    @Override
    public void onResume(Activity activity) {
        MrLogger.d("TouTiaoActionSDK onResume is called");
        AppLog.onEventV3("resumeApp");
    }

    @Override
    public void onPause(Activity activity) {
        MrLogger.d("TouTiaoActionSDK onPause is called");
        AppLog.onEventV3("pauseApp");
    }

    @Override
    public void setUserUniqueID(String userId) {
        MrLogger.d("TouTiaoActionSDK setUserUniqueID is called");
        // Unlike the ReYun backend, the ID goes straight to AppLog rather than being kept for a
        // later event.
        AppLog.setUserUniqueID(userId);
    }
}
