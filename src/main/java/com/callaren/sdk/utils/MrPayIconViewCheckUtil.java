/*
 * Tracks the pay-type icon views that are direct children of a given group, so one can be marked
 * checked by its pay type and the checked one read back. The children are captured once, in the
 * constructor, so views added to the group later are not tracked.
 */
package com.callaren.sdk.utils;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.callaren.sdk.widget.MrPayIconView;

import java.util.ArrayList;

/**
 * 支付方式选择的工具类
 */
public class MrPayIconViewCheckUtil {

	private ArrayList<MrPayIconView> payIconViews;
	private ViewGroup viewGroup;
	
	public MrPayIconViewCheckUtil(ViewGroup viewGroup){
		this.viewGroup = viewGroup;
		initPayIconViews();
	}
	
	private void initPayIconViews(){
		payIconViews = new ArrayList<MrPayIconView>();
		int childCount = viewGroup.getChildCount();
		for(int i=0;i<childCount;i++){
			View view = viewGroup.getChildAt(i);
			if(view instanceof MrPayIconView){
				MrPayIconView payIconView = (MrPayIconView) view;
				payIconViews.add(payIconView);
			}
		}
	}
	
	/**
	 * Checks each icon whose pay type equals the argument and unchecks the rest; an empty or null
	 * argument leaves every state untouched.
	 */
	public void reset(String paytype){
		if(payIconViews==null){
			return;
		}
		if(TextUtils.isEmpty(paytype)){
			return;
		}
		for(int i=0;i<payIconViews.size();i++){
			
			MrPayIconView payIconView = payIconViews.get(i);
			
			if(paytype.equals(payIconView.getPaytype())){
				payIconView.setChecked(true);
			}else{
				payIconView.setChecked(false);
			}
		}
	}

	/**
	 * Returns the pay type of the first checked icon in child order, or an empty string when none
	 * is checked.
	 */
	public String getCheckedPaytype(){
		if(payIconViews==null){
			return "";
		}
		
		for(int i=0;i<payIconViews.size();i++){
			MrPayIconView payIconView = payIconViews.get(i);
			if(payIconView.isChecked()){
				return payIconView.getPaytype();
			}
		}
		return "";
	}
}
