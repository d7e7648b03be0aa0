/*
 * Stand-in for the ByteDance AppLog (Rangers) SDK's preset game events
 * com.bytedance.applog.GameReportHelper, which no public registry serves as a plain library. Only
 * the members the app's code calls are declared. Each call is recorded in AppLog.EVENTS under the
 * preset event name with its parameters.
 */
package com.bytedance.applog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReportHelper {

    /**
     * Reports a registration.
     *
     * @param method    how the user registered (the channel)
     * @param isSuccess whether it succeeded
     */
    public static void onEventRegister(String method, boolean isSuccess) {
        JSONObject params = new JSONObject();
        try {
            params.put("method", method);
            params.put("is_success", isSuccess);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.record("register", params);
    }

    /**
     * Reports a purchase; the amount is in whole yuan.
     */
    public static void onEventPurchase(String contentType, String contentName, String contentId,
                                       int contentNumber, String paymentChannel, String currency,
                                       boolean isSuccess, int currencyAmount) {
        JSONObject params = new JSONObject();
        try {
            params.put("content_type", contentType);
            params.put("content_name", contentName);
            params.put("content_id", contentId);
            params.put("content_num", contentNumber);
            params.put("payment_channel", paymentChannel);
            params.put("currency", currency);
            params.put("is_success", isSuccess);
            params.put("currency_amount", currencyAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.record("purchase", params);
    }
}
