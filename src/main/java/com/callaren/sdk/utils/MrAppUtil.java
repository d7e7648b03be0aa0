/*
 * Process helpers: finding the current process name, reading a process's parent id through
 * reflection, and shutting down the processes that run under the app's package name. Two of them
 * walk ActivityManager's running-process list through a shared private helper, which yields null
 * when that list is null or empty.
 */
package com.callaren.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MrAppUtil {
	
	/**
	 * Matches running-process entries against this process's pid; returns null when no entry
	 * matches or the list is unavailable.
	 */
	public static String getCurrentProcessName(Context context) {
		Iterator<ActivityManager.RunningAppProcessInfo> infoIterator = runningAppProcessInfoIterator(context);
		if (infoIterator != null) {
			while (infoIterator.hasNext()) {
				ActivityManager.RunningAppProcessInfo appProcess = infoIterator.next();
				if (appProcess.pid == android.os.Process.myPid()) {
					return appProcess.processName;
				}
			}
		}
		return null;
	}

	/**
	 * 获取指定进程的父进程，失败时返回 -1
	 */
	public static int getPPid(int pid) {
		int parentPid = -1;
		try {
			// Looks up Process.getParentPid(int) by reflection; any failure, including a missing
			// method, leaves the -1 default.
			Method getParentPid = Process.class.getDeclaredMethod("getParentPid", int.class);
			parentPid = (int) getParentPid.invoke(null, pid);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return parentPid;
	}

	/**
	 * kill掉游戏进程
	 * @param context
     */
	public static void exitGameProcess(Context context) {
		try {
			ArrayList<Integer> pids = new ArrayList<Integer>();
			Iterator<ActivityManager.RunningAppProcessInfo> items = runningAppProcessInfoIterator(context);
			if (items != null) {
				String pkg = context.getPackageName();
				while (items.hasNext()) {
					ActivityManager.RunningAppProcessInfo item = items.next();
					// Only names exactly equal to the package name are collected, so a process
					// whose name adds a suffix to the package name is not in the list.
					if (item.processName.equals(pkg)) {
						pids.add(item.pid);
					}
				}
			}

			// Done before the kill loop, because the list can hold this process's own pid, and
			// killing it ends execution here.
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}

			for (Integer pid : pids) {
				if (pid != 0) {
					Process.killProcess(pid);
				}
			}

			// Reached only if none of the kills ended this process; exits with status 0.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Iterator<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoIterator(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null && !appProcesses.isEmpty()) {
			return appProcesses.iterator();
		}
		return null;
	}
}
