/*
 * Stores and reads whole UTF-8 text files in the app's private files directory, by file name.
 * Every method returns quietly on a null context or an empty name. Write and read failures are
 * printed rather than thrown, so callers see only false or "".
 */
package com.callaren.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 保存在 app 私有目录（data/data/包名/files）下的文件，与 SdCardFileHelper 的 SD 卡文件对应
 */
public class AppFileHelper {

	/**
	 * Replaces the whole file with content. Returns false for an empty name or content, or when
	 * the write fails.
	 */
	public static boolean saveContent(Context context, String fileName, String content) {
		// An empty content is rejected rather than written, so this method can never leave an
		// empty file behind; use clearContent to remove one.
		if (context == null
				|| TextUtils.isEmpty(fileName)
				|| TextUtils.isEmpty(content)) {
			return false;
		}

		boolean saveResult = false;
		FileOutputStream fileOutputStream = null;
		try {
			// MODE_PRIVATE truncates any existing file, so the new content replaces the old
			// instead of being appended.
			fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fileOutputStream.write(content.getBytes("utf-8"));
			fileOutputStream.flush();

			saveResult = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs in finally, so the stream is closed even when write or flush throws.
			IoUtil.closeStream(fileOutputStream);
		}
		return saveResult;
	}

	/**
	 * Returns "" when the file does not exist or cannot be read.
	 */
	public static String getContent(Context context, String fileName) {
		if (context == null || TextUtils.isEmpty(fileName)) {
			return "";
		}

		String content = "";
		// Resolves to the same private directory that openFileInput reads, so the existence check
		// and the read see the same file.
		File file = context.getFileStreamPath(fileName);
		if (!file.exists() || !file.isFile()) {
			return content;
		}
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = context.openFileInput(fileName);
			byte[] data = new byte[(int) file.length()];
			int offset = 0;
			int result;
			// A single read may return fewer bytes than asked, so the loop keeps going until the
			// buffer is full or the stream ends. For a 10-byte file, reads of 6 and then 4 end
			// with offset 10.
			while (offset < data.length && (result = fileInputStream.read(data, offset, data.length - offset)) > -1) {
				offset += result;
			}
			// Decodes only the offset bytes actually read, so a file that shrank after length()
			// was taken is not padded with zero bytes.
			content = new String(data, 0, offset, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtil.closeStream(fileInputStream);
		}

		return content;
	}

	public static void clearContent(Context context, String fileName) {
		MrLogger.e("clear content from app file called");
		if (context == null || TextUtils.isEmpty(fileName)) {
			return;
		}
		try {
			// Returns false when the file did not exist; that result is only logged.
			boolean result = context.deleteFile(fileName);
			MrLogger.e("clear app file " + fileName + ", result :" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
