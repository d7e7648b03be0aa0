/*
 * Persists user and app settings in one private SharedPreferences file; each named getter and
 * setter wraps putStringValue or getStringValue with a fixed key. The instance is opened lazily
 * from whatever Context comes first and cached in a static field, and later calls reuse it
 * whatever Context they pass. Writes use commit, so each put blocks until the disk write finishes.
 * Missing strings read as "", missing booleans as false, and a missing string set as a new empty
 * set.
 */
package com.callaren.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferenceUtil {
	
	private static final String KEY_YX_USER_ID="YSF_FOREIGN_ID";

	/**
	 * Public and mutable: assigning it replaces the store used by every method, and setting it to
	 * null makes the next call reopen the file.
	 */
	public static SharedPreferences sharedPreferences = null;

	public static void putUsername(Context context, String content) {
		putStringValue(context, "username", content);
	}

	public static String getUsername(Context context) {
		return getStringValue(context, "username");
	}

	public static void putPhone(Context context, String content) {
		putStringValue(context, "phonenum", content);
	}

	public static String getPhone(Context context) {
		return getStringValue(context, "phonenum");
	}

	public static void putUserId(Context context, String content) {
		putStringValue(context, "userid", content);
	}

	public static String getUserId(Context context) {
		return getStringValue(context, "userid");
	}

	public static void putPassword(Context context, String content) {
		putStringValue(context, "password", content);
	}

	public static String getPassword(Context context) {
		return getStringValue(context, "password");
	}

	public static void putUsertype(Context context, String content) {
		putStringValue(context, "usertype", content);
	}

	public static String getUsertype(Context context) {
		return getStringValue(context, "usertype");
	}

	/**
	 * 未保存时默认为支付宝
	 */
	public static String getPaytype(Context context) {
		String ret = getStringValue(context, "paytype");
		// An empty or never-saved value falls back to a fixed default string.
		return TextUtils.isEmpty(ret) ? "alipay" : ret;
	}

	/**
	 * 记录充值类型
	 */
	public static void putPaytype(Context context, String content) {
		putStringValue(context, "paytype", content);
	}
	/**
	 * 保存在线客服 id
	 */
	public static void  saveQiyuLoginUserId(Context context, String qiyuUserId){
		putStringValue(context, KEY_YX_USER_ID, qiyuUserId);
	}
	/**
	 * 获取在线客服 id
	 */
	public static String  getQiyuLoginUserId(Context context){
		return getStringValue(context, KEY_YX_USER_ID);
	}
	/**
	 * 保存人人游戏社区id
	 */
	public static void  saveRenrenUid(Context context, String ssouid){
		putStringValue(context, "renrenuid", ssouid);
	}
	/**
	 * 获取人人游戏社区id
	 */
	public static String getRenrenUid(Context context) {
		return getStringValue(context, "renrenuid");
	}

	public static void saveOaid(Context context, String oaid) {
		putStringValue(context, "oaid", oaid);
	}

	public static String getOaid(Context context) {
		return getStringValue(context, "oaid");
	}

	public static void putStringValue(Context context, String key, String content) {
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences("r2cn_sp", Context.MODE_PRIVATE);
		}
		// commit writes synchronously; its boolean result is discarded, so a failed write goes
		// unnoticed.
		sharedPreferences.edit().putString(key, content).commit();
	}

	public static String getStringValue(Context context, String key) {
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences("r2cn_sp", Context.MODE_PRIVATE);
		}
		// With "" as the default, a stored empty string and an absent key look the same to
		// callers.
		return sharedPreferences.getString(key, "");
	}

	public static void putBooleanValue(Context context, String key, boolean content) {
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences("r2cn_sp", Context.MODE_PRIVATE);
		}
		sharedPreferences.edit().putBoolean(key, content).commit();
	}

	public static boolean getBooleanValue(Context context, String key) {
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences("r2cn_sp", Context.MODE_PRIVATE);
		}
		return sharedPreferences.getBoolean(key, false);
	}

	public static Set<String> getStringSetValue(Context context, String key) {
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences("r2cn_sp", Context.MODE_PRIVATE);
		}
		// Nothing in this class writes string sets, so this key must be written elsewhere as a
		// set. A value of another type under the key makes getStringSet throw ClassCastException.
		return sharedPreferences.getStringSet(key, new HashSet<String>());
	}

	/**
	 * 距上次提示超过7天时返回true
	 */
	public static boolean isBindWarn(Context context) {
		// Holds epoch milliseconds as a decimal string, written by setBindWarnPopupTime.
		String warnTime = getStringValue(context, "bind_warn_pop_time");
		if (TextUtils.isEmpty(warnTime)) {
			return true;
		}

		long now = System.currentTimeMillis();

		// 604800000 ms is 7 × 24 × 3600 × 1000, seven days. Example: a stored 0 and a now of
		// 700000000 give a difference above the limit, so the result is true. A stored value that
		// is not a number makes parseLong throw NumberFormatException to the caller.
		if (now - Long.parseLong(warnTime) > 604800000L) {
			return true;
		}
		return false;
	}

	public static void setBindWarnPopupTime(Context context, long popTime) {
		putStringValue(context, "bind_warn_pop_time", String.valueOf(popTime));
	}
	
}
