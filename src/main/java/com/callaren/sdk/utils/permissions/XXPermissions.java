/*
 * Fluent builder that collects runtime permissions for an activity and requests the missing ones.
 * Permissions accumulate across permission() calls. request() falls back to the permissions
 * declared in the manifest when none were added, then validates its inputs and the target SDK. If
 * everything is already granted it reports success at once; otherwise it hands a copy of the list
 * to PermissionFragment along with the constant-request flag. Static helpers check grants, open
 * the settings page and detect the pre-23 permission model.
 */
package com.callaren.sdk.utils.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限申请类
 */

public final class XXPermissions {

	/**
	 * 要申请的权限
	 */
	public static String[] necessaryPerms = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
	};

	/**
	 * Serves as the target of the permission request and as the context for manifest and grant
	 * lookups.
	 */
	private Activity mActivity;

	/**
	 * Null until the first permission() call, or until request() fills it from the manifest.
	 */
	private List<String> mPermissions;

	/**
	 * 是否重新请求权限
	 */
	private boolean mConstant;

	private XXPermissions(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * 传入 Activity 权限请求才能生效
	 */
	public static XXPermissions with(Activity activity) {
		return new XXPermissions(activity);
	}

	/**
	 * 权限组列表，可查看 {@link Manifest.permission}
	 */
	public XXPermissions permission(String... permissions) {
		if (mPermissions == null) {
			// Sized to the first batch, and later calls just grow the list; duplicates are kept.
			mPermissions = new ArrayList<>(permissions.length);
		}
		mPermissions.addAll(Arrays.asList(permissions));
		return this;
	}

	/**
	 * 权限组列表
	 */
	public XXPermissions permission(String[]... permissions) {
		if (mPermissions == null) {
			// Adds up the lengths of all groups so the new list is sized once.
			int count = 0;
			for (String[] item : permissions) {
				count += item.length;
			}
			mPermissions = new ArrayList<>(count);
		}
		for (String[] permissionArray : permissions) {
			this.mPermissions.addAll(Arrays.asList(permissionArray));
		}
		return this;
	}

	/**
	 * 权限组列表，可查看 {@link Manifest.permission}
	 */
	public XXPermissions permission(List<String> permissions) {
		if (mPermissions == null) {
			// The caller's list is adopted rather than copied, so later permission() calls add
			// into that same list.
			mPermissions = permissions;
		} else {
			mPermissions.addAll(permissions);
		}
		return this;
	}

	/**
	 * 恒定的请求：如果没有授予该权限，就重新申请
	 */
	public XXPermissions constantRequest() {
		mConstant = true;
		return this;
	}

	/**
	 * 申请权限
	 */
	public void request(OnPermission callback) {
		// 未指定权限时使用清单中声明的权限
		if (mPermissions == null || mPermissions.isEmpty()) {
			mPermissions = PermissionUtils.getManifestPermissions(mActivity);
		}

		// 检查参数是否有效
		if (mPermissions == null || mPermissions.isEmpty()) {
			throw new IllegalArgumentException("The requested permission cannot be empty");
		}

		if (mActivity == null) {
			throw new IllegalArgumentException("The activity is empty");
		}

		if (callback == null) {
			throw new IllegalArgumentException("The permission request callback interface must be implemented");
		}

		// 检查 targetSdk 版本是否符合要求
		PermissionUtils.checkTargetSdkVersion(mActivity, mPermissions);

		// 条件成立说明已经授予了权限
		List<String> failPermissions = PermissionUtils.getFailPermissions(mActivity, mPermissions);
		if (failPermissions == null || failPermissions.isEmpty()) {
			// 证明权限之前已经全部授予过
			callback.hasPermission(mPermissions, true);
			return;
		}

		// Runs only when at least one permission is still missing.
		PermissionUtils.checkPermissions(mActivity, mPermissions);

		// 申请没有授予的权限
		PermissionFragment.newInstance(new ArrayList<>(mPermissions), mConstant).prepareRequest(mActivity, callback);
	}

	/**
	 * 判断是否有某些危险权限
	 */
	public static boolean isHasPermission(Context context, String... permissions) {
		List<String> failPermissions = PermissionUtils.getFailPermissions(context, Arrays.asList(permissions));
		// A null or empty result from getFailPermissions both mean every listed permission is
		// granted.
		return failPermissions == null || failPermissions.isEmpty();
	}

	/**
	 * 判断是否有某些危险权限
	 */
	public static boolean isHasPermission(Context context, String[]... permissions) {
		// Flattens the groups into one list before the grant check.
		List<String> permissionList = new ArrayList<>();
		for (String[] permissionArray : permissions) {
			permissionList.addAll(Arrays.asList(permissionArray));
		}
		List<String> failPermissions = PermissionUtils.getFailPermissions(context, permissionList);
		return failPermissions == null || failPermissions.isEmpty();
	}

	/**
	 * 跳转到权限设置界面
	 */
	public static void gotoPermissionSettings(Context context) {
		// Same as the two-argument form with newTask set to false.
		PermissionSettingPage.start(context, false);
	}

	/**
	 * 跳转到权限设置界面
	 *
	 */
	public static void gotoPermissionSettings(Context context, boolean newTask) {
		PermissionSettingPage.start(context, newTask);
	}

	/**
	 * 判断当前是否为旧版权限系统
	 */
	public static boolean isOldPermissionSystem(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		// 如果当前运行的版本小于 Android 6.0，那么就使用旧版的危险权限系统
		// 如果当前应用指定的 Target SDK 版本小于 23，那么就使用旧版的危险权限系统
		return Build.VERSION.SDK_INT < 23 || applicationInfo.targetSdkVersion < 23;
	}
}
