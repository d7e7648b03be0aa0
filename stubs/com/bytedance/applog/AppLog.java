/*
 * Stand-in for the ByteDance AppLog (Rangers) SDK's entry point com.bytedance.applog.AppLog, which
 * no public registry serves as a plain library. Only the members the app's code calls are
 * declared. Nothing is sent anywhere: every event is logged and recorded in EVENTS, and the init
 * options, user id and OAID observer are kept for a run or test to read.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {

    private static final String TAG = "AppLog";

    /**
     * Every event in the order it was reported: the event name, followed by a space and its
     * parameters as JSON when it has any (e.g. "startApp", "register {...}").
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The options of the last init call, null before it.
     */
    public static volatile InitConfig initConfig;

    /**
     * The user id of the last setUserUniqueID call.
     */
    public static volatile String userUniqueID;

    /**
     * The observer of the last setOaidObserver call.
     */
    public static volatile IOaidObserver oaidObserver;

    private static volatile boolean enableLog;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    /**
     * Starts the SDK with the given options; events may be reported from then on.
     */
    public static void init(Context context, InitConfig config) {
        // The context is not read in this stub, while the real SDK uses it to start its event
        // collection.
        initConfig = config;
        Log.i(TAG, "init " + config);
    }

    /**
     * Keeps the observer. This stand-in has no OAID source, so it is never called.
     */
    public static void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
    }

    /**
     * Reports a custom event without parameters.
     */
    public static void onEventV3(String event) {
        record(event, null);
    }

    /**
     * Binds the following events to the given user.
     */
    public static void setUserUniqueID(String id) {
        userUniqueID = id;
        Log.i(TAG, "setUserUniqueID " + id);
    }

    /**
     * Records one event; used by GameReportHelper for its preset events.
     */
    static void record(String event, JSONObject params) {
        String entry = params == null ? event : event + " " + params.toString();
        if (initConfig == null) {
            Log.w(TAG, "event before init: " + entry);
        }
        EVENTS.add(entry);
        if (enableLog) {
            Log.d(TAG, "onEventV3 " + entry);
        } else {
            Log.i(TAG, "onEventV3 " + entry);
        }
    }
}
