/*
 * Fallback for unrecognised ROMs that reports no notch, so the safe area equals the visible frame.
 */
package com.callaren.sdk.utils.notchScreenAdapt;

import android.app.Activity;

public class OtherAdapter extends BaseAdapter {
	public OtherAdapter(Activity act) {
		super(act);
	}

	@Override
	public int[] getWindowOffset() {
		return new int[] { 0, 0, 0, 0 };

	}
}
