/*
 * Persists two markers: a fixed activation flag and the time of activation. Each is encoded with
 * LocalDataProtection and written to both an app file and an SD card file. Reads try the app file
 * first and fall back to the SD card copy. Whichever copy is found is written back to the other
 * location, so a copy deleted from one place is restored on the next read. A read returns the
 * decoded value, or the empty or null content it got when neither copy has anything.
 */
package com.callaren.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;

public class MrActivateFlagUtil {

	/**
	 * Both writes are attempted independently, so a failed app-file write does not stop the SD
	 * card write; the outcome is only logged, never returned.
	 */
	public static void saveFlag(Context context) {
		MrLogger.d("MrActivateFlagUtil saveFlag() is called");
		String activateFlag = MrConstants.ACTIVATE_FLAG;
		String safeActivateFlag = new LocalDataProtection().encrypt_base64(activateFlag);
		if (AppFileHelper.saveContent(context, MrConstants.getActivateFlagAppSaveFileName(), safeActivateFlag)) {
			MrLogger.d("save activate flag to app file successfully");
		} else {
			MrLogger.d("save activate flag to app file failed");
		}
		if (SdCardFileHelper.saveContent(context, MrConstants.getActivateFlagSdCardSaveFilePath(context),
				safeActivateFlag)) {
			MrLogger.d("save activate flag to sd card file successfully");
		} else {
			MrLogger.d("save activate flag to sd card file failed");
		}
	}
	
	/**
	 * Returns the decoded flag, or the raw empty or null content when neither file has any.
	 */
	public static String getFlag(Context context) {
		MrLogger.d("MrActivateFlagUtil getFlag() is called");
		String safeActivateFlag = null;
		
		if (TextUtils.isEmpty(safeActivateFlag = AppFileHelper.getContent(context, MrConstants.getActivateFlagAppSaveFileName()))) {
			MrLogger.e("not get the activate flag form the app file");
			if (TextUtils.isEmpty(safeActivateFlag = SdCardFileHelper.getContent(context, MrConstants.getActivateFlagSdCardSaveFilePath(context)))) {
				MrLogger.e("not get the activate flag from the sd card file");
			} else {
				MrLogger.d("get the activate flag from the sd card file");
				// Restores the missing app copy from the SD card value, still in encoded form, so
				// the next read finds it in the first place it looks.
				AppFileHelper.saveContent(context, MrConstants.getActivateFlagAppSaveFileName(), safeActivateFlag);
			}
		} else {
			MrLogger.d("get the activate flag from the app file");
			// Refreshes the SD card copy from the app value, recreating it if it was removed.
			SdCardFileHelper.saveContent(context, MrConstants.getActivateFlagSdCardSaveFilePath(context), safeActivateFlag);
		}

		// Decoding is skipped for empty input, so an empty or null read is passed back unchanged.
		if (!TextUtils.isEmpty(safeActivateFlag)) {
			return new LocalDataProtection().decrypt_base64(safeActivateFlag);
		}
		return safeActivateFlag;
	}


	public static void saveActivateTime(Context context) {
		MrLogger.d("MrActivateFlagUtil saveActivateTime is called");
		// Kept as a decimal string of milliseconds since the epoch; getActivateTime hands back
		// that string, not a parsed number.
		String  time = String.valueOf(System.currentTimeMillis());
		String safeActivateTime = new LocalDataProtection().encrypt_base64(time);
		if (AppFileHelper.saveContent(context, MrConstants.getActivateTimeAppSaveFileName(), safeActivateTime)) {
			MrLogger.d("save activate time to app file successfully");
		} else {
			MrLogger.d("save activate time to app file failed");
		}
		if (SdCardFileHelper.saveContent(context, MrConstants.getActivateTimeSdCardSaveFilePath(context),
				safeActivateTime)) {
			MrLogger.d("save activate time to sd card file successfully");
		} else {
			MrLogger.d("save activate time to sd card file failed");
		}
	}

	/**
	 * Uses the same app-first lookup, SD card fallback and write-back as getFlag, applied to the
	 * activation time files.
	 */
	public static String getActivateTime(Context context) {
		MrLogger.d("MrActivateFlagUtil getActivateTime() is called");
		String safeActivateTime = null;

		if (TextUtils.isEmpty(safeActivateTime = AppFileHelper.getContent(context, MrConstants.getActivateTimeAppSaveFileName()))) {
			MrLogger.e("not get the activate time form the app file");
			if (TextUtils.isEmpty(safeActivateTime = SdCardFileHelper.getContent(context, MrConstants.getActivateTimeSdCardSaveFilePath(context)))) {
				MrLogger.e("not get the activate time from the sd card file");
			} else {
				MrLogger.d("get the activate time from the sd card file");
				AppFileHelper.saveContent(context, MrConstants.getActivateTimeAppSaveFileName(), safeActivateTime);
			}
		} else {
			MrLogger.d("get the activate time from the app file");
			SdCardFileHelper.saveContent(context, MrConstants.getActivateTimeSdCardSaveFilePath(context), safeActivateTime);
		}

		if (!TextUtils.isEmpty(safeActivateTime)) {
			return new LocalDataProtection().decrypt_base64(safeActivateTime);
		}
		return safeActivateTime;
	}
}
