/*
 * Stand-in for Tencent's GDT user-action SDK entry point com.qq.gdt.action.GDTAction, a vendor
 * download that no public registry serves. Only the members the app's code calls are declared.
 * Nothing is sent anywhere: every action is logged and recorded in ACTIONS.
 */
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAction {

    private static final String TAG = "GDTAction";

    /**
     * Every action in the order it was logged: the action type, followed by a space and its
     * parameters as JSON when it has any (e.g. "REGISTER", "PURCHASE {"value":600}").
     */
    public static final List<String> ACTIONS = Collections.synchronizedList(new ArrayList<String>());

    public static void logAction(String actionType) {
        record(actionType, null);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        record(actionType, actionParam);
    }

    private static void record(String actionType, JSONObject actionParam) {
        String entry = actionParam == null ? actionType : actionType + " " + actionParam.toString();
        ACTIONS.add(entry);
        Log.i(TAG, "logAction " + entry);
    }
}
