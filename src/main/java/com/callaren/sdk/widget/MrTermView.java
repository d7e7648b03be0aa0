/*
 * Checkbox-and-text row for accepting terms. The checked flag lives in mIsChecked, and setChecked
 * keeps it in step with which of two images is visible, one for unchecked and one for checked.
 * Tapping the check area toggles the state and then reports the new value through onChecked, while
 * tapping the text only calls onClickTerm and leaves the state alone.
 */
package com.callaren.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callaren.sdk.utils.ResourceUtil;

/**
 * 条款布局，包含勾选框与条款文本。
 *
 */
public class MrTermView extends RelativeLayout implements View.OnClickListener {
	
	private RelativeLayout mCheckLayout;
	private ImageView mCheckImg;
	private ImageView mCheckedImg;
	private TextView mTermTv;
	private OnClickTermListener mOnClickTermListener;
	private boolean mIsChecked = true;//默认为选中状态
	
	public MrTermView(Context context) {
		this(context, null);
	}
	
	public MrTermView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// No XML attributes are read, so every instance starts checked whatever the layout
		// declares.
		init(context);
	}

	
	/**
	 * 初始化
	 */
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(ResourceUtil.getLayoutIdentifier(context, "mr_custom_term"),this,true);
		//获取控件
		int check_layout = ResourceUtil.getIdIdentifier(context, "r2_term_check_layout");
		int check_img = ResourceUtil.getIdIdentifier(context, "r2_term_check_img");
		int checked_img = ResourceUtil.getIdIdentifier(context, "r2_term_checked_img");
		int term_tv = ResourceUtil.getIdIdentifier(context, "r2_term_tv");
		mCheckLayout = (RelativeLayout)root.findViewById(check_layout);
		mCheckImg = (ImageView)root.findViewById(check_img);
		mCheckedImg = (ImageView)root.findViewById(checked_img);
		mTermTv = (TextView)root.findViewById(term_tv);
		//默认为选中
		mCheckImg.setVisibility(View.GONE);
		mCheckedImg.setVisibility(View.VISIBLE);
		//设置图标点击事件
		mCheckLayout.setOnClickListener(this);
		//设置文本点击事件
		mTermTv.setOnClickListener(this);
	}
	
	/**
	 * 设置选中接口
	 * @param onClickTermListener
	 */
	public void setOnClickTermListener(OnClickTermListener onClickTermListener) {
		this.mOnClickTermListener = onClickTermListener;
	}

	@Override
	public void onClick(View v) {
		if(this.mCheckLayout == v) {
			// The state is flipped before notifying, so onChecked receives the new value: a view
			// that was checked reports false.
			setChecked(!isChecked());
			if(this.mOnClickTermListener != null) {
				this.mOnClickTermListener.onChecked(this, isChecked());
			}
		} else if(this.mTermTv == v) {
			if(this.mOnClickTermListener != null) {
				this.mOnClickTermListener.onClickTerm(this);
			}
		}
	}
	
	/**
	 * 获取状态，true是选中。
	 * @return
	 */
	public boolean isChecked() {
		return mIsChecked;
	}
	
	/**
	 * 设置选中状态
	 * @param b
	 */
	public void setChecked(boolean b) {
		// Exactly one of the two images is visible after each call, and the flag always matches
		// it.
		if(b) {
			this.mCheckImg.setVisibility(View.GONE);
			this.mCheckedImg.setVisibility(View.VISIBLE);
		} else {
			this.mCheckImg.setVisibility(View.VISIBLE);
			this.mCheckedImg.setVisibility(View.GONE);
		}
		this.mIsChecked = b;
	}
	
	/**
	 * 定义本控件选中与点击事件接口
	 *
	 */
	public interface OnClickTermListener {
		void onChecked(View v, boolean isChecked);
		void onClickTerm(View v);
	}
	
	
}
