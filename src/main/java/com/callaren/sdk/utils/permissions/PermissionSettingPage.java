/*
 * Opens this app's details screen in system settings, where the user can turn permissions back on.
 */
package com.callaren.sdk.utils.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 跳转到本应用的系统设置页（应用详情，含权限管理）
 */
final class PermissionSettingPage {

	private PermissionSettingPage() {
	}

	/**
	 * 打开应用详情设置页，打不开时退而打开系统设置首页
	 *
	 * @param newTask 是否在新任务栈中打开；非 Activity 的 Context 总是在新任务栈中打开
	 */
	static void start(Context context, boolean newTask) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package:" URI selects this app's details page rather than the list of all apps.
		intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		// An Activity context may stay in its own task unless newTask is set; any other context
		// needs a new task to start an activity.
		if (newTask || !(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// Some devices have no app-details screen, so the general settings screen is the
			// fallback, with the same task rule.
			Intent settings = new Intent(Settings.ACTION_SETTINGS);
			if (newTask || !(context instanceof Activity)) {
				settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				context.startActivity(settings);
			} catch (Exception ignored) {
				// When the fallback fails too, only the first exception is printed and the call
				// returns quietly.
				e.printStackTrace();
			}
		}
	}
}
