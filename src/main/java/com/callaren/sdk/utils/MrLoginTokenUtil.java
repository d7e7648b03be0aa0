/*
 * Keeps the login token, encoded with LocalDataProtection, in a single app file with no SD card
 * copy. Saving ignores empty tokens, reading decodes what it finds, and clearing empties the file.
 */
package com.callaren.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;

/**
 * 登陆后获取到 loginData(token) 的存储
 * 只存在 app 目录下
 */
public class MrLoginTokenUtil {
	
	public static void saveOrUpdateToken(Context context, String token) {
		MrLogger.d("MrLoginTokenUtil saveOrUpdateToken() is called");
		// An empty or null token is skipped, so it cannot wipe a stored one; clearToken does that.
		if (!TextUtils.isEmpty(token)) {
			String safeToken = new LocalDataProtection().encrypt_base64(token);	
			if (AppFileHelper.saveContent(context, MrConstants.getLoginTokenAppSaveFileName(), safeToken)) {
				MrLogger.d("save token to app file successfully");
			} else {
				MrLogger.d("save token to app file failed");
			}
		}
	}
	
	public static String getToken(Context context) {
		MrLogger.d("MrLoginTokenUtil getToken() is called");
		// Returns the decoded token, or the raw empty or null value when the file has no content.
		String safeToken = AppFileHelper.getContent(context, MrConstants.getLoginTokenAppSaveFileName());
		if (!TextUtils.isEmpty(safeToken)) {
			safeToken = new LocalDataProtection().decrypt_base64(safeToken);
			MrLogger.d("get the token from the app file");
		} else {
			MrLogger.e("not get the token from the app file");
		}
		return safeToken;
	}

	public static void clearToken(Context context) {
		MrLogger.d("MrLoginTokenUtil clearToken() is called");
		AppFileHelper.clearContent(context, MrConstants.getLoginTokenAppSaveFileName());
	}
}
