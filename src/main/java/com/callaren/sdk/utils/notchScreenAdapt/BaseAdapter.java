/*
 * Computes how far a notch cuts into an activity's window and the safe drawing area that is left.
 * The factory picks one vendor subclass by ROM check, and each subclass supplies getWindowOffset.
 * getWindowSafeArea combines those offsets with the decor view's visible display frame, while the
 * status-bar helpers let subclasses decide when an offset applies.
 */
package com.callaren.sdk.utils.notchScreenAdapt;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;

import com.callaren.sdk.utils.Rom;

import java.lang.reflect.Field;

public abstract class BaseAdapter {
	protected Activity mAct;

	public BaseAdapter(Activity act) {
		this.mAct = act;
	}

	/**
	 * Returns four ints in the order left, top, right, bottom; getWindowSafeArea adds top to the
	 * width, so subclasses pass it negative to shrink the width.
	 */
	abstract public int[] getWindowOffset();

	public int[] getScreenOffset() {
		int[] res = new int[2];
		Rect outRect = new Rect();
		mAct.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		res[0] = outRect.left;
		res[1] = outRect.top;
		return res;
	}

	protected boolean isStatusBarVisible() {
		View decorView = mAct.getWindow().getDecorView();
		return (decorView.getSystemUiVisibility()
				& View.SYSTEM_UI_FLAG_FULLSCREEN) != View.SYSTEM_UI_FLAG_FULLSCREEN;
	}

	protected int getStatusBarHeight() {
		int height = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = (Integer) field.get(o);
			height = mAct.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return height;
	}

	public Rect getWindowSafeArea() {
		Rect outRect = new Rect();
		Window window = mAct.getWindow();
		 window.getDecorView().getWindowVisibleDisplayFrame(outRect);
		 int[] windowOffset = getWindowOffset();
		 int left = windowOffset[0];
        int top = windowOffset[1];
        int right = windowOffset[2];
        int bottom = windowOffset[3];
        
        // Example: a frame 2280 wide and 1080 tall with offsets {80, 0, 0, 0} gives a width of
        // 2200 and a height of 1080; a negative top also narrows the width, and right is
        // subtracted from the height.
        int windowSafewidth = outRect.right - outRect.left - left + top;
        int windowSafeHeight = outRect.bottom - outRect.top - right + bottom;

		
		outRect.left = 0;
		outRect.right = windowSafewidth;
		outRect.top = 0;
		outRect.bottom = windowSafeHeight;
		return outRect;
	}

	/**
	 * The checks run in this order and the first matching ROM wins; any other ROM gets zero
	 * offsets.
	 */
	static public BaseAdapter getCurBaseAdapter(Activity act) {
		if (Rom.isEmui()) {
			return new HuaweiAdapter(act);
		} else if (Rom.isOppo()) {
			return new OppoAdapter(act);
		} else if (Rom.isVivo()) {
			return new VivoAdapter(act);
		} else if(Rom.isMiui()){
			return new XiaomiAdapter(act);
		}else {
			return new OtherAdapter(act);
		}
	}
}
