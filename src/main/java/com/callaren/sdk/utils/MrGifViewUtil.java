/*
 * Shows two toasts with custom layouts, centered vertically. One is a loading toast built fresh on
 * each call. The other is a warning toast whose layout shows a given message. Layouts and the
 * message view are found by resource name through ResourceUtil.
 */
package com.callaren.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MrGifViewUtil {
	@SuppressWarnings("deprecation")
	public static void showTencentPayLoading(Activity activityContext){
		// The toast is built on the application context, while the layout is inflated with the
		// activity's inflater.
		Context context = activityContext.getApplicationContext();
		LayoutInflater inflater = activityContext.getLayoutInflater();
		View layout = inflater.inflate(ResourceUtil.getLayoutIdentifier(activityContext, "mr_custom_toast"), null);
		Toast warnToast = new Toast(context);
		warnToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		warnToast.setDuration(Toast.LENGTH_SHORT);
		warnToast.setView(layout);
		warnToast.show();
	}
	
	/**
	 * Shared warning toast reused across calls; each call replaces only its view and settings.
	 */
	private static Toast warnToast;
	@SuppressWarnings("deprecation")
	public static void showTencentPayWarn(Activity activityContext,String payErrorMsg){
		
		LayoutInflater layoutInflater = activityContext.getLayoutInflater();
		View layout = layoutInflater.inflate(ResourceUtil.getLayoutIdentifier(activityContext, "mr_ysdk_pay_warn"), null);
		
		TextView warnInfoTextView = (TextView) ResourceUtil.findViewByName(layout, "mr_ysdk_pay_warn_info_tv");
		warnInfoTextView.setText(payErrorMsg);
		
		Context context = activityContext.getApplicationContext();
		// Created on the first call and kept for the life of the class.
		if(warnToast == null){
			warnToast = new Toast(context);
		}
		warnToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		warnToast.setDuration(Toast.LENGTH_SHORT);
		warnToast.setView(layout);
		warnToast.show();
	}

}
