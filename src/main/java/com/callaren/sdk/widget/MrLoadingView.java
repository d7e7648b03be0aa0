/*
 * Modal loading dialog showing a centered ProgressBar on a transparent frame; touches outside it
 * do not cancel it, and it dismisses itself as soon as its window loses focus.
 */
package com.callaren.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callaren.sdk.utils.ResourceUtil;

/**
 * 加载时显示的旋转动画,需要传入Activity对象
 *
 */
public class MrLoadingView extends Dialog{

	public MrLoadingView(Activity activity, int theme) {
		super(activity, theme);
		// The views are built with the application context rather than the activity; only the
		// dialog itself is tied to the activity.
		initView(activity.getApplicationContext());
	}

	public MrLoadingView(Activity activity) {
		super(activity, ResourceUtil.getStyleIdentifer(activity, "loadingDialogStyle"));
		initView(activity.getApplicationContext());
	}
	
	/**
	 * 定义内部显示布局
	 * @param context
	 */
	private void initView(Context context) {
		this.setCanceledOnTouchOutside(false);
		FrameLayout fl = new FrameLayout(context);
		fl.setBackgroundColor(Color.TRANSPARENT);//设置背景透明
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		
		ProgressBar pb = new ProgressBar(context);
		fl.addView(pb, params);
		
		this.setContentView(fl);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {//当此对话框焦点改变时触发，作用在当此布局消失
		super.onWindowFocusChanged(hasFocus);
		// Any focus loss, such as another window coming to the front, closes the dialog.
		if(!hasFocus) {
			dismiss();
		}
	}
	
}
