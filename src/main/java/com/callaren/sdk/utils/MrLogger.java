/*
 * Writes debug and error lines under one fixed tag, but only while the shared static switch set by
 * setDebug is on; it starts off.
 */
package com.callaren.sdk.utils;

import android.util.Log;

public class MrLogger {
	private static final String TAG = "mr_sdk_cn";
	private static boolean DEBUG_ON = false;

	public static void setDebug(boolean isDebug) {
		DEBUG_ON = isDebug;
	}
	
	public static void d(String log) {
		if (DEBUG_ON) {
			Log.d(TAG, log);
		}
	}

	public static void e(String log) {
		if (DEBUG_ON) {
			Log.e(TAG, log);
		}
	}
}
