/*
 * Shows short toasts from any thread. Text or a string resource name goes through showRawMsg,
 * which uses the application context and moves the toast onto the main looper when called off it.
 * Null contexts, empty text and unknown resource names are ignored.
 */
package com.callaren.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 短时 Toast 提示，可在任意线程调用（非主线程时转到主线程显示）
 */
public class ToastUtil {

	/**
	 * Created on first need by getMainHandler and shared by every later off-main-thread call.
	 */
	private static Handler sMainHandler;

	/**
	 * 按字符串资源名显示，如 ToastUtil.show(ctx, "r2_err_network")。名称不存在时只记日志，不显示。
	 */
	public static void show(Context context, String resName) {
		if (context == null || TextUtils.isEmpty(resName)) {
			return;
		}
		// A result of 0 is treated as no such resource, and getString is never called with it.
		int resId = ResourceUtil.getStringIdentifer(context, resName);
		if (resId == 0) {
			MrLogger.e("ToastUtil: no string resource named " + resName);
			return;
		}
		showRawMsg(context, context.getResources().getString(resId));
	}

	/**
	 * 直接显示传入的文字；空文字不显示
	 */
	public static void showRawMsg(Context context, final String msg) {
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		// The application context keeps the toast alive when a dialog or activity closes right after.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Already on the main thread, so the toast is shown at once rather than queued behind
		// other posted work.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
		} else {
			// The runnable captures only the application context and the text, so it does not
			// depend on the caller's Activity being alive when it runs.
			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Synchronized so that two background threads calling at the same moment cannot each create a
	 * handler.
	 */
	private static synchronized Handler getMainHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}
}
