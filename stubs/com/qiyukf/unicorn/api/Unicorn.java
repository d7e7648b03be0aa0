/*
 * Stand-in for the Qiyu (NetEase) customer-service SDK's entry point
 * com.qiyukf.unicorn.api.Unicorn, which no public registry serves. Only the members the app's
 * code calls are declared. It opens no chat and contacts no server: it keeps the init options,
 * the current user info and every open-service call (in OPENED) for a run or test to read, and
 * logs each call.
 */
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Unicorn {

    private static final String TAG = "Unicorn";

    /**
     * The app key of the init call, null before it.
     */
    public static volatile String appKey;

    /**
     * The options of the init call, null before it.
     */
    public static volatile YSFOptions options;

    /**
     * The image loader of the init call, null before it.
     */
    public static volatile UnicornImageLoader imageLoader;

    /**
     * The user info last set; null when none is set or it was cleared.
     */
    public static volatile YSFUserInfo userInfo;

    /**
     * Every request to open the chat window, in order, with the window title and its source.
     */
    public static final List<OpenCall> OPENED = Collections.synchronizedList(new ArrayList<OpenCall>());

    /**
     * One openServiceActivity call.
     */
    public static class OpenCall {
        public final String title;
        public final ConsultSource source;

        OpenCall(String title, ConsultSource source) {
            this.title = title;
            this.source = source;
        }
    }

    /**
     * Starts the SDK. The image loader is how the chat would load its pictures.
     */
    public static void init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        // The context is not read in this stub, while the real SDK uses it to start its chat
        // service.
        Unicorn.appKey = appKey;
        Unicorn.options = options;
        Unicorn.imageLoader = imageLoader;
        Log.i(TAG, "init");
    }

    /**
     * Sets (or with null clears) the current user and reports the result to the callback, at
     * once on the calling thread. Before init it fails with an IllegalStateException.
     */
    public static void setUserInfo(YSFUserInfo info, RequestCallback<Void> callback) {
        if (appKey == null) {
            Log.w(TAG, "setUserInfo before init");
            if (callback != null) {
                callback.onException(new IllegalStateException("Unicorn.init has not been called"));
            }
            return;
        }
        userInfo = info;
        Log.i(TAG, "setUserInfo " + (info == null ? "null" : info.userId));
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * Sets (or with null clears) the current user.
     *
     * @return false before init, when nothing is set
     */
    public static boolean setUserInfo(YSFUserInfo info) {
        if (appKey == null) {
            Log.w(TAG, "setUserInfo before init");
            return false;
        }
        userInfo = info;
        Log.i(TAG, "setUserInfo " + (info == null ? "null" : info.userId));
        return true;
    }

    /**
     * Would open the chat window; this stand-in only records the request.
     */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        if (appKey == null) {
            Log.w(TAG, "openServiceActivity before init");
        }
        OPENED.add(new OpenCall(title, source));
        Log.i(TAG, "openServiceActivity " + title);
    }
}
