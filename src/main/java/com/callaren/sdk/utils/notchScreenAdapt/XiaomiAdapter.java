/*
 * Computes notch offsets for MIUI devices from the ro.miui.notch system property, read through
 * android.os.SystemProperties.getInt by reflection. The notch is taken as a fixed 89 pixels, and
 * each rotation applies it only when the app metadata opts in. Landscape adaptation covers 90 and
 * 270 degrees, while portrait adaptation covers 0 degrees with the status bar hidden.
 */
package com.callaren.sdk.utils.notchScreenAdapt;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Surface;
import android.view.WindowManager;

import com.callaren.sdk.utils.MetadataHelper;

import java.lang.reflect.Method;

public class XiaomiAdapter extends BaseAdapter {
	public XiaomiAdapter(Activity act) {
		super(act);
	}

	boolean isNotchScreen() {
		// Only the value 1 counts as a notch; a missing property or a failed lookup yields the
		// default 0.
		return getInt(mAct, "ro.miui.notch", 0) == 1;
	}

	boolean isLandscapeAdapt() {
		return MetadataHelper.isLandscapeAdaptXiaomiNotchScreen(mAct);
	}

	boolean isPortraitAdapt() {
		return MetadataHelper.isPortraitAdaptXiaomiNotchScreen(mAct);
	}

	@Override
	protected int getStatusBarHeight() {
		// The base reflective value is the fallback; the public android dimen id overrides it when
		// it is found, meaning the id is above 0.
		int statusHeight = super.getStatusBarHeight();
		Resources res = mAct.getResources();
		int resourceIdS = res.getIdentifier("status_bar_height", "dimen", "android");
		if ((resourceIdS > 0)) {
			statusHeight = res.getDimensionPixelSize(resourceIdS);
		}
		return statusHeight;
	}

	private int getInt(Context context, String str, int defValue) throws IllegalArgumentException {
		Integer ret = Integer.valueOf(defValue);
		try {
			ClassLoader cl = context.getClassLoader();
			Class SystemProperties = cl.loadClass("android.os.SystemProperties");
			Method get = SystemProperties.getMethod("getInt", new Class[] { String.class, Integer.TYPE });
			// An IllegalArgumentException is rethrown to the caller, while any other failure keeps
			// the default value.
			ret = (Integer) get.invoke(SystemProperties, new Object[] { new String(str), new Integer(defValue) });
		} catch (IllegalArgumentException localIllegalArgumentException) {
			throw localIllegalArgumentException;
		} catch (Exception localException) {
		}
		return ret;
	}

	int getNotchHeight() {
		return 89;
	}

	@Override
	public int[] getWindowOffset() {
		int left = 0, top = 0, right = 0, bottom = 0;
		if (isNotchScreen()) {// 如果是刘海屏幕
			WindowManager wm = (WindowManager) mAct.getSystemService(Context.WINDOW_SERVICE);
			int rotation = wm.getDefaultDisplay().getRotation();
			int notchHeight = getNotchHeight();
			switch (rotation) {
			case Surface.ROTATION_90:
				if (isLandscapeAdapt()) {
					left = notchHeight;
				}
				break;
			case Surface.ROTATION_0:
				if (isPortraitAdapt() && isStatusBarVisible() == false) {
					right = notchHeight;
				}
				break;
			case Surface.ROTATION_270:
				if (isLandscapeAdapt()) {
					// A negative top narrows the safe width in getWindowSafeArea; for example, a
					// frame 2340 wide gives 2340 - 89 = 2251.
					top = -notchHeight;
				}
				break;
			case Surface.ROTATION_180:
				break;
			}
		}
		return new int[] { left, top, right, bottom };
	}
}
