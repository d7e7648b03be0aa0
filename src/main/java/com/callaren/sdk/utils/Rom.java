/*
 * Works out once which vendor ROM the device runs, and the isEmui, isOppo, isVivo and isMiui
 * checks compare against that result. Detection first reads each vendor's system property through
 * reflection, then falls back to Build.MANUFACTURER. The answer is kept in a static field, so it
 * is computed at most once per process.
 */
package com.callaren.sdk.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 判断手机厂商系统（用于刘海屏适配），结果在第一次判断后缓存
 */
public class Rom {

	private static final String KEY_VERSION_EMUI = "ro.build.version.emui";
	private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
	private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";
	private static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";

	private static final String ROM_EMUI = "EMUI";
	private static final String ROM_OPPO = "OPPO";
	private static final String ROM_VIVO = "VIVO";
	private static final String ROM_MIUI = "MIUI";
	private static final String ROM_OTHER = "OTHER";

	/**
	 * Null until the first getName call; from then on it holds one of the ROM_ constants.
	 */
	private static String sName;

	public static boolean isEmui() {
		return ROM_EMUI.equals(getName());
	}

	public static boolean isOppo() {
		return ROM_OPPO.equals(getName());
	}

	public static boolean isVivo() {
		return ROM_VIVO.equals(getName());
	}

	public static boolean isMiui() {
		return ROM_MIUI.equals(getName());
	}

	/**
	 * The system property of each ROM is checked first; a device without any of them is then
	 * matched by Build.MANUFACTURER (huawei/honor, oppo, vivo, xiaomi).
	 */
	private static synchronized String getName() {
		// getName is synchronized, so concurrent first calls do the property reads only once and
		// all see the same value.
		if (sName != null) {
			return sName;
		}
		// Properties are tried in this fixed order, and the first non-empty one decides. A device
		// exposing both the EMUI and MIUI keys counts as EMUI.
		if (!TextUtils.isEmpty(getProp(KEY_VERSION_EMUI))) {
			sName = ROM_EMUI;
		} else if (!TextUtils.isEmpty(getProp(KEY_VERSION_OPPO))) {
			sName = ROM_OPPO;
		} else if (!TextUtils.isEmpty(getProp(KEY_VERSION_VIVO))) {
			sName = ROM_VIVO;
		} else if (!TextUtils.isEmpty(getProp(KEY_VERSION_MIUI))) {
			sName = ROM_MIUI;
		} else {
			// Example: a manufacturer of "HONOR" lowercases to "honor" and counts as EMUI. An
			// unknown or missing manufacturer gives OTHER.
			String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
			if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
				sName = ROM_EMUI;
			} else if (manufacturer.contains("oppo")) {
				sName = ROM_OPPO;
			} else if (manufacturer.contains("vivo")) {
				sName = ROM_VIVO;
			} else if (manufacturer.contains("xiaomi")) {
				sName = ROM_MIUI;
			} else {
				sName = ROM_OTHER;
			}
		}
		MrLogger.d("Rom is " + sName);
		return sName;
	}

	/**
	 * Reads a system property through android.os.SystemProperties.get; "" when it is not set or
	 * cannot be read.
	 */
	private static String getProp(String name) {
		try {
			// SystemProperties is not in the public SDK, so it is reached by reflection. Any
			// failure, including a denied call, is treated as the property being unset.
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class, String.class);
			// The second argument is the default returned when the property is unset, so an unset
			// property gives "".
			String value = (String) get.invoke(null, name, "");
			return value == null ? "" : value;
		} catch (Exception e) {
			return "";
		}
	}
}
