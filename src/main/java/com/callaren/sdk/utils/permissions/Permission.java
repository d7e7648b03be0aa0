/*
 * Maps each permission group's display name to the dangerous permissions in it. Callers use it to
 * name the groups a set of denied permissions belongs to.
 */
package com.callaren.sdk.utils.permissions;

import android.Manifest;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 危险权限分组：权限组的中文名 → 组内权限，用于向用户说明哪些权限被拒绝
 */
public final class Permission {

	/**
	 * Every dangerous permission of the groups below appears under exactly one name; a permission
	 * not listed here gets no name in the explanation.
	 */
	public static final Map<String, String[]> permissionMap;

	static {
		// LinkedHashMap keeps the put order, so iterating the map always gives the groups in the
		// order written below.
		Map<String, String[]> map = new LinkedHashMap<>();
		// Example: a denied WRITE_EXTERNAL_STORAGE is found under the first key, "存储".
		map.put("存储", new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE});
		map.put("电话", new String[]{
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_CALL_LOG,
				Manifest.permission.WRITE_CALL_LOG,
				Manifest.permission.ADD_VOICEMAIL,
				Manifest.permission.USE_SIP,
				Manifest.permission.PROCESS_OUTGOING_CALLS});
		map.put("相机", new String[]{
				Manifest.permission.CAMERA});
		map.put("麦克风", new String[]{
				Manifest.permission.RECORD_AUDIO});
		map.put("位置", new String[]{
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION});
		map.put("通讯录", new String[]{
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.GET_ACCOUNTS});
		map.put("日历", new String[]{
				Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR});
		map.put("短信", new String[]{
				Manifest.permission.SEND_SMS,
				Manifest.permission.RECEIVE_SMS,
				Manifest.permission.READ_SMS,
				Manifest.permission.RECEIVE_WAP_PUSH,
				Manifest.permission.RECEIVE_MMS});
		map.put("身体传感器", new String[]{
				Manifest.permission.BODY_SENSORS});
		// Wrapped so that put and remove on the public map throw UnsupportedOperationException.
		permissionMap = Collections.unmodifiableMap(map);
	}

	private Permission() {
	}
}
