/*
 * Reports notch offsets on EMUI by calling the vendor HwNotchSizeUtil class through reflection.
 * getWindowOffset applies an offset only when the device reports a notch and the app metadata opts
 * in to Huawei notch adaptation. In that case the notch height, taken as the second element of
 * getNotchSize, goes to right in portrait with the status bar hidden, or to left at a 90 degree
 * rotation.
 */
package com.callaren.sdk.utils.notchScreenAdapt;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.callaren.sdk.utils.MetadataHelper;

import java.lang.reflect.Method;

public class HuaweiAdapter extends BaseAdapter {
	public HuaweiAdapter(Activity act) {
		super(act);
	}

	boolean isNotchScreen() {
		
		try {
			ClassLoader cl = mAct.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			// The method is invoked statically and the result is unboxed; a missing class or
			// method, or any other throwable, falls through to false.
			return (boolean) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.e("test", "HwNotchSizeUtil ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("test", "hasNotchInScreen NoSuchMethodException");
		} catch (Exception e) {
			Log.e("test", "hasNotchInScreen Exception");
		} catch (Throwable e) {
		
		}
		return false;
	}

	boolean isDisplayCutoutUsed() {
		return MetadataHelper.isAdaptHuaweiNotchScreen(mAct);
	}

	private int[] getNotchSize(Context context) {
		// This default {0, 0} is returned if the reflective call fails, so getNotchHeight yields 0
		// rather than throwing.
		int[] ret = new int[] { 0, 0 };
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("getNotchSize");
			return (int[]) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.e("test", "getNotchSize ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("test", "getNotchSize NoSuchMethodException");
		} catch (Exception e) {
			Log.e("test", "getNotchSize Exception");
		} catch (Throwable e) {
			
		}
		return ret;
	}

	int getNotchHeight() {
		int[] notchSize = getNotchSize(mAct);
		return notchSize[1];
	}

	@Override
	public int[] getWindowOffset() {
		int left = 0, top = 0, right = 0, bottom = 0;
		if (isNotchScreen()) {
			WindowManager wm = (WindowManager) mAct.getSystemService(Context.WINDOW_SERVICE);
			int rotation = wm.getDefaultDisplay().getRotation();
			int notchHeight = getNotchHeight();
			if (isDisplayCutoutUsed()) {
				// Rotations of 180 and 270 degrees leave every offset at 0.
				switch (rotation) {
				case Surface.ROTATION_0:
					if (isStatusBarVisible() == false) {
						// In portrait the right slot reduces the safe height in getWindowSafeArea;
						// for example, a frame 2340 tall with a notch of 80 gives 2260.
						right = notchHeight;
					}
					break;
				case Surface.ROTATION_90:
					left = notchHeight;
					break;
				}
			}
		}
		return new int[] { left, top, right, bottom };
	}
}
