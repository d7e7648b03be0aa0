/*
 * Detects a Vivo notch by calling FtFeature.isFeatureSupport through reflection with the
 * NOTCH_IN_SCREEN_VOIO flag, and converts fixed dp sizes to pixels through DensityUtil. The notch
 * is taken as 27 dp for window offsets and the status bar as 32 dp. On devices without a notch,
 * the base-class status bar logic applies and the offsets stay at 0.
 */
package com.callaren.sdk.utils.notchScreenAdapt;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.callaren.sdk.utils.DensityUtil;

import java.lang.reflect.Method;

public class VivoAdapter extends BaseAdapter {
	public VivoAdapter(Activity act) {
		super(act);
	}

	boolean isNotchScreen() {
		try {
			ClassLoader cl = mAct.getClassLoader();
			Class FtFeature = cl.loadClass("com.util.FtFeature");
			Method get = FtFeature.getMethod("isFeatureSupport", int.class);
			// This is a static call with the flag as its only argument; any failure, including a
			// result that is not a Boolean, ends in false.
			return (boolean) get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);
		} catch (ClassNotFoundException e) {
			Log.e("test", "FtFeature ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("test", "isFeatureSupport NoSuchMethodException");
		} catch (Exception e) {
			Log.e("test", "isFeatureSupport Exception");
		} catch (Throwable e) {

		}
		return false;
	}

	@Override
	protected boolean isStatusBarVisible() {
		// 刘海屏默认竖屏状态栏为显示，横屏时状态栏消失
		WindowManager wm = (WindowManager) mAct.getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		// In portrait a notched device is treated as having its status bar shown; other cases fall
		// back to the fullscreen flag check.
		return isNotchScreen() && rotation == Surface.ROTATION_0 ? true : super.isStatusBarVisible();
	}

	@Override
	protected int getStatusBarHeight() {
		if (isNotchScreen()) {
			return DensityUtil.dip2px(mAct, 32f);
		} else {
			return super.getStatusBarHeight();
		}
	}

	@Override
	public int[] getWindowOffset() {
		int left = 0, top = 0, right = 0, bottom = 0;
		if (isNotchScreen()) {
			WindowManager wm = (WindowManager) mAct.getSystemService(Context.WINDOW_SERVICE);
			int rotation = wm.getDefaultDisplay().getRotation();
			// A 90 degree rotation pads the left side, and at 270 degrees the negative top also
			// shrinks the width in getWindowSafeArea; rotations of 0 and 180 degrees give no
			// offset.
			int notchHeight = DensityUtil.dip2px(mAct, 27f);
			switch (rotation) {
			case Surface.ROTATION_90:
				left = notchHeight;
				break;
			case Surface.ROTATION_180:
				break;
			case Surface.ROTATION_270:
				top = -notchHeight;
				break;
			}
		}
		return new int[] { left, top, right, bottom };
	}

	/**
	 * 判断是否存在刘海和圆角
	 */

	public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;// 是否有圆角
	/**
	 * This flag is passed to isFeatureSupport by isNotchScreen.
	 */
	public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;// 是否有刘海

}
