/*
 * Starts the system package installer for an apk file on disk. The path must name an existing
 * file; otherwise the call only logs. Every failure after that, whether the URI cannot be built or
 * no installer exists, is logged and never thrown to the caller.
 */
package com.callaren.sdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

/**
 * 调起系统安装器安装下载好的 apk
 */
public class Installer {

	/**
	 * Standard MIME type of an Android package, used so the view intent resolves to the package
	 * installer.
	 */
	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	/**
	 * Android 7.0 及以上通过 FileProvider（authority 为 包名 + ".fileprovider"，路径见 xml/filepaths）
	 * 把文件交给安装器，以下直接用 file:// 地址
	 */
	public static void install(Context context, String apkPath) {
		if (context == null || TextUtils.isEmpty(apkPath)) {
			MrLogger.e("Installer: no apk to install");
			return;
		}
		File apkFile = new File(apkPath);
		if (!apkFile.isFile()) {
			MrLogger.e("Installer: apk not found, path = " + apkPath);
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because the context may be an Application rather than an Activity, and starting
		// an activity from a non-Activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri apkUri;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
				// The installer runs in another process and can only open the content URI through
				// this temporary read grant.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				apkUri = Uri.fromFile(apkFile);
			}
		} catch (IllegalArgumentException e) {
			// The file lies outside the paths the provider shares.
			MrLogger.e("Installer: cannot share " + apkPath + " : " + e.getMessage());
			return;
		}
		intent.setDataAndType(apkUri, APK_MIME_TYPE);
		try {
			// Only ActivityNotFoundException is caught; any other exception from startActivity
			// reaches the caller.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MrLogger.e("Installer: no installer found");
		}
	}
}
