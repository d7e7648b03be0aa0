/*
 * Saves, reads and deletes a UTF-8 text file under the external storage root. Each operation acts
 * only when the write-external-storage permission is granted and storage is mounted. Failures
 * never throw: saveContent reports false, getContent returns "", and clearContent only logs.
 * fileName is resolved against the storage root and may contain subdirectories, which saveContent
 * creates.
 */
package com.callaren.sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SdCardFileHelper {
	
	/**
	 * 判断使用权限及SD卡
	 */
	public static boolean saveContent(Context context, String fileName, String content) {
		if (null == content
				|| TextUtils.isEmpty(fileName)
				|| TextUtils.isEmpty(content)) {
			return false;
		}
		
		boolean saveResult = false;
		File sdCardPath = Environment.getExternalStorageDirectory();
		String externalState = Environment.getExternalStorageState();
		// If the permission is missing or storage is not mounted, nothing is written and false is
		// returned.
		if (PermissionUtil.isExternalPermissionGranted(context) && Environment.MEDIA_MOUNTED.equals(externalState)) {
			File file = new File(sdCardPath, fileName);
			if (!file.exists()) {
				// The result of mkdirs is not checked; if the directories are still missing, the
				// FileOutputStream constructor throws and the method returns false.
				file.getParentFile().mkdirs();
			}
			FileOutputStream fileOutputStream = null;
			try {
				// Opened without append, so an existing file's content is replaced.
				fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(content.getBytes("utf-8"));
				fileOutputStream.flush();

				saveResult = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IoUtil.closeStream(fileOutputStream);
			}
		}
		return saveResult;
	}

	public static String getContent(Context context, String fileName) {
		if (context == null || TextUtils.isEmpty(fileName)) {
			return "";
		}
		
		String content = "";
		File sdCardPath = Environment.getExternalStorageDirectory();
		String externalState = Environment.getExternalStorageState();
		if (PermissionUtil.isExternalPermissionGranted(context) && Environment.MEDIA_MOUNTED.equals(externalState)) {
			File file = new File(sdCardPath, fileName);
			// A directory with that name is treated as no file, giving "".
			if (!file.exists() || !file.isFile()) {
				return content;
			}
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(file);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] data = new byte[512];
				int result = -1;
				// Copies in 512-byte chunks until read returns -1 at end of file.
				while ((result = fileInputStream.read(data)) > -1) {
					bytes.write(data, 0, result);
				}
				content = bytes.toString("utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IoUtil.closeStream(fileInputStream);
			}
		}

		return content;
	}


	public static void clearContent(Context context, String fileName) {
		MrLogger.e("clear token from sd card file called");
		if (PermissionUtil.isExternalPermissionGranted(context)) {
			String externalState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(externalState)) {
				File sdCardPath = Environment.getExternalStorageDirectory();
				String path = sdCardPath.getAbsolutePath() + File.separator + fileName;
				if (!TextUtils.isEmpty(path)) {
					try {
						File file = new File(path);
						if (file.exists()) {
							// The delete result is only logged; callers get no indication of
							// success.
							boolean result = file.delete();
							MrLogger.e("clear token file from sd card path = " + path +
									", result :" + result);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
