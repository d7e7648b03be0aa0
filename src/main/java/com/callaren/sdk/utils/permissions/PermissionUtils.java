/*
 * Helpers behind the permission request: reading the manifest's permissions, checking the target
 * SDK and the manifest before a request, and working out which permissions are still denied or
 * permanently denied. The two check methods throw on setup errors instead of returning a result.
 */
package com.callaren.sdk.utils.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限请求工具类
 */
final class PermissionUtils {

	private PermissionUtils() {
	}

	/**
	 * 获取清单文件中注册的权限；读取失败或没有注册任何权限时返回 null
	 */
	static List<String> getManifestPermissions(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			// An app with no uses-permission entries gets null rather than an empty list, just as
			// when the lookup fails.
			if (packageInfo.requestedPermissions == null || packageInfo.requestedPermissions.length == 0) {
				return null;
			}
			// Copied into an ArrayList so callers get a list they can modify.
			return new ArrayList<>(Arrays.asList(packageInfo.requestedPermissions));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 检查 targetSdk 版本：运行时申请权限要求 targetSdkVersion 不低于 23（Android 6.0）
	 */
	static void checkTargetSdkVersion(Context context, List<String> requestPermissions) {
		// Below target 23 the system grants at install and never prompts, so a runtime request is
		// treated as a setup error and thrown.
		if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
			throw new RuntimeException("The targetSdkVersion SDK must be " + Build.VERSION_CODES.M
					+ " or more to request " + requestPermissions);
		}
	}

	/**
	 * 获取没有授予的权限。旧版权限系统（Android 6.0 以下或 targetSdk 低于 23）安装时即已授予全部权限，
	 * 返回 null
	 */
	static ArrayList<String> getFailPermissions(Context context, List<String> permissions) {
		if (XXPermissions.isOldPermissionSystem(context)) {
			return null;
		}

		// Created only on the first denial. Callers must treat null as "none denied", just as for
		// the old permission system.
		ArrayList<String> failPermissions = null;
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
				if (failPermissions == null) {
					failPermissions = new ArrayList<>();
				}
				failPermissions.add(permission);
			}
		}
		return failPermissions;
	}

	/**
	 * 检查申请的权限是否都已在清单文件中注册：未注册的权限系统会直接拒绝，属于接入错误
	 */
	static void checkPermissions(Activity activity, List<String> requestPermissions) {
		List<String> manifestPermissions = getManifestPermissions(activity);
		for (String permission : requestPermissions) {
			// When the manifest lists nothing, the first requested permission already throws. An
			// empty request list never throws.
			if (manifestPermissions == null || !manifestPermissions.contains(permission)) {
				throw new IllegalStateException(permission + ": Permissions are not registered in the manifest file");
			}
		}
	}

	/**
	 * 是否有权限被永久拒绝（用户勾选了不再询问）：拒绝后系统不再显示申请说明
	 */
	static boolean checkMoreThanOnceDenied(Activity activity, List<String> deniedPermissions) {
		for (String permission : deniedPermissions) {
			// After a first denial the rationale flag is true. Once the user picks never ask again
			// it turns false, and a single such permission is enough to return true.
			if (!activity.shouldShowRequestPermissionRationale(permission)) {
				return true;
			}
		}
		return false;
	}
}
