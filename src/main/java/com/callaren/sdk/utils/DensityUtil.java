/*
 * Converts dp to pixels with the screen density.
 */
package com.callaren.sdk.utils;

import android.content.Context;

/**
 * dp 与 px 的换算
 */
public final class DensityUtil {

	private DensityUtil() {
	}

	/**
	 * 根据手机的分辨率把 dp 转成 px，四舍五入取整
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// With density 2.75 and 10 dp: 27.5 + 0.5 = 28.0, which gives 28 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
