/*
 * Builds the device fields of the request's common parameters. Every getter turns a missing value
 * into "", so callers can put the results straight into the signed parameters.
 */
package com.callaren.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONArray;

import java.util.List;
import java.util.Locale;

/**
 * 请求公共参数中的设备信息，所有值都参与签名，因此不返回 null
 */
public class DeviceUtil {

	/**
	 * 系统版本，如 "9"
	 */
	public static String getOsVersion() {
		return nullToEmpty(Build.VERSION.RELEASE);
	}

	/**
	 * 本应用的 versionCode，如 "1"；取不到时为 ""
	 */
	public static String getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Example: versionCode 12 becomes "12". A lookup failure falls through to "".
			return String.valueOf(packageInfo.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 手机品牌，如 "Xiaomi"
	 */
	public static String getBrand() {
		return nullToEmpty(Build.BRAND);
	}

	/**
	 * 系统语言，如 "zh"
	 */
	public static String getLang() {
		return nullToEmpty(Locale.getDefault().getLanguage());
	}

	/**
	 * 已安装的非系统应用（及升级过的系统应用）名称，JSON 数组字符串，如 ["微信","QQ"]；取不到时为 ""
	 */
	public static String getInstalledAppList(Context context) {
		try {
			// When the list is empty the result is "[]", not "". Only an exception gives "".
			List<String> apps = MrDeviceIdUtil.getNonSystemApp(context);
			JSONArray array = new JSONArray();
			for (String app : apps) {
				// JSONArray escapes quotes and backslashes in names, so the joined string stays
				// valid JSON.
				array.put(app);
			}
			return array.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Used for the Build and Locale fields, which may be null on some devices.
	 */
	private static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}
}
