/*
 * Stores and reads back a fixed activate-login flag, encoded with LocalDataProtection, in both an
 * app file and an SD card file. Writes go to both places. Reads prefer the app file, fall back to
 * the SD card, and copy the found value to the other location. It follows the same pattern as
 * MrActivateFlagUtil, with its own file names and flag constant.
 */
package com.callaren.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;

public class MrActivateLoginFlagUtil {
	/**
	 * Each write is attempted regardless of the other's outcome; failures are only logged.
	 */
	public static void saveFlag(Context context) {
		MrLogger.d("MrActivateLoginFlagUtil saveFlag() is called");
		String activateLoginFlag = MrConstants.ACTIVATE_LOGIN_FLAG;
		String safeActivateLoginFlag = new LocalDataProtection().encrypt_base64(activateLoginFlag);
		if (AppFileHelper.saveContent(context, MrConstants.getActivateLoginFlagAppSaveFileName(), safeActivateLoginFlag)) {
			MrLogger.d("save activate login flag to app file successfully");
		} else {
			MrLogger.d("save activate login flag to app file failed");
		}
		if (SdCardFileHelper.saveContent(context, MrConstants.getActivateLoginFlagSdCardSaveFilePath(context),
				safeActivateLoginFlag)) {
			MrLogger.d("save activate login flag to sd card file successfully");
		} else {
			MrLogger.d("save activate login flag to sd card file failed");
		}
	}
	
	/**
	 * Returns the decoded flag, or the empty or null content read when neither file has it;
	 * nothing is written in that case.
	 */
	public static String getFlag(Context context) {
		MrLogger.d("MrActivateLoginFlagUtil getFlag() is called");
		String safeActivateLoginFlag = null;
		
		if (TextUtils.isEmpty(safeActivateLoginFlag = AppFileHelper.getContent(context, MrConstants.getActivateLoginFlagAppSaveFileName()))) {
			MrLogger.e("not get the activate login flag form the app file");
			if (TextUtils.isEmpty(safeActivateLoginFlag = SdCardFileHelper.getContent(context, MrConstants.getActivateLoginFlagSdCardSaveFilePath(context)))) {
				MrLogger.e("not get the activate login flag from the sd card file");
			} else {
				MrLogger.d("get the activate login flag from the sd card file");
				// Rebuilds the missing app copy from the SD card value, still encoded.
				AppFileHelper.saveContent(context, MrConstants.getActivateLoginFlagAppSaveFileName(), safeActivateLoginFlag);
			}
		} else {
			MrLogger.d("get the activate login flag from the app file");
			// Rewrites the SD card copy from the app value, so either copy can serve a later read.
			SdCardFileHelper.saveContent(context, MrConstants.getActivateLoginFlagSdCardSaveFilePath(context), safeActivateLoginFlag);
		}


		if (!TextUtils.isEmpty(safeActivateLoginFlag)) {
			return new LocalDataProtection().decrypt_base64(safeActivateLoginFlag);
		}
		return safeActivateLoginFlag;
	}

}
