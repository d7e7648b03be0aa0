/*
 * Stand-in for the ReYun tracking SDK's entry point com.reyun.tracking.sdk.Tracking, a vendor
 * download that no public registry serves. Only the members the app's code calls are declared.
 * Nothing is sent anywhere: the init keys are kept and every event is logged and recorded in
 * EVENTS.
 */
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracking {

    private static final String TAG = "Tracking";

    /**
     * Every event in the order it was reported: "event <name>", "register <accountId>" or
     * "payment <transactionId> <paymentType> <currencyType> <amount>".
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The app key of the last init call, null before it.
     */
    public static volatile String appKey;

    /**
     * The channel id of the last init call, null before it.
     */
    public static volatile String channelId;

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        // The context is not read in this stub, while the real SDK uses it to start tracking on
        // the device.
        Tracking.appKey = appKey;
        Tracking.channelId = channelId;
        Log.i(TAG, "init appKey=" + appKey + " channelId=" + channelId);
    }

    public static void setEvent(String eventName) {
        record("event " + eventName);
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("register " + accountId);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType,
                                  float currencyAmount) {
        record("payment " + transactionId + " " + paymentType + " " + currencyType + " " + currencyAmount);
    }

    private static void record(String entry) {
        if (appKey == null) {
            Log.w(TAG, "event before init: " + entry);
        }
        EVENTS.add(entry);
        Log.i(TAG, entry);
    }
}
