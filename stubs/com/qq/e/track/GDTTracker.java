/*
 * Stand-in for Tencent's older GDT conversion tracker com.qq.e.track.GDTTracker, a vendor jar
 * that no public registry serves. Only the members the app's code calls are declared. Nothing is
 * sent anywhere: the init channel is kept and every event is logged and recorded in EVENTS.
 */
package com.qq.e.track;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTTracker {

    private static final String TAG = "GDTTracker";

    /**
     * Every event in the order it was reported: "activateApp" for an activation, otherwise the
     * event name given to logEvent (e.g. "MOBILEAPP_REGISTER").
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The platform name of the last init call, null before it.
     */
    public static volatile String initPlatform;

    public static void init(Context context, String platform) {
        // The context is not read here, nor in activateApp or logEvent, while the real tracker
        // uses it to report from the device.
        initPlatform = platform;
        Log.i(TAG, "init " + platform);
    }

    public static void activateApp(Context context) {
        record("activateApp");
    }

    public static void logEvent(Context context, String event) {
        record(event);
    }

    private static void record(String event) {
        if (initPlatform == null) {
            Log.w(TAG, "event before init: " + event);
        }
        EVENTS.add(event);
        Log.i(TAG, "event " + event);
    }
}
