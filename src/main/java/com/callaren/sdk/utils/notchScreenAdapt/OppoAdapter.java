/*
 * Reports notch offsets for Oppo devices that declare the heteromorphism system feature, using a
 * fixed 80 pixels as both the status bar height and the notch size.
 */
package com.callaren.sdk.utils.notchScreenAdapt;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

public class OppoAdapter extends BaseAdapter {
	public OppoAdapter(Activity act) {
		super(act);
	}

	boolean isNotchScreen() {
		return mAct.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}

	@Override
	protected boolean isStatusBarVisible() {
		// 刘海屏默认竖屏状态栏为显示，横屏时状态栏消失
		WindowManager wm = (WindowManager) mAct.getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		// In portrait a notched device counts as having its status bar shown whatever the
		// fullscreen flag says; otherwise the base flag check decides.
		return rotation == Surface.ROTATION_0 && isNotchScreen() ? true : super.isStatusBarVisible();
	}

	@Override
	protected int getStatusBarHeight() {
		return isNotchScreen() ? 80 : super.getStatusBarHeight();
	}

	@Override
	public int[] getWindowOffset() {
		int left = 0, top = 0, right = 0, bottom = 0;
		if (isNotchScreen()) {
			WindowManager wm = (WindowManager) mAct.getSystemService(Context.WINDOW_SERVICE);
			int rotation = wm.getDefaultDisplay().getRotation();
			switch (rotation) {
			case Surface.ROTATION_90:
				left = 80;
				break;
			case Surface.ROTATION_180:
				break;
			case Surface.ROTATION_270:
				// A negative top shrinks the width in getWindowSafeArea, matching left = 80 at 90
				// degrees.
				top = -80;
				break;
			}
		}
		return new int[] { left, top, right, bottom };
	}
}
