/*
 * Title bar with back and close icons and a centered title, which is either a plain text label or
 * a logo view. Icon visibility and the logo come from XML attributes, while
 * DataCacheHandler.isHideSubject() decides between the text label and the logo at construction
 * time, so a later change to that flag does not affect bars already built. Taps on the icons are
 * routed by view identity to OnBackListener or OnCloseListener.
 */
package com.callaren.sdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.utils.ResourceUtil;

/**
 * 标题栏：左侧返回上一页，关闭界面。
 *
 */
public class MrTitleView extends RelativeLayout implements View.OnClickListener {
	
	private ImageView mBackImg;//返回上一页面
	private ImageView mCloseImg;//关闭界面
	
	private OnCloseListener mOnCloseListener;
	private OnBackListener mOnBackListener;
	
	public MrTitleView(Context context) {
		this(context, null);
	}
	
	public MrTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	/**
	 * 初始化界面
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		// The back and close icons come from this layout; the centered title view is added
		// afterwards with addView, so it is the last child.
		View root = mInflater.inflate(ResourceUtil.getLayoutIdentifier(context, "mr_custom_title"), this, true);
		
		int back_img = ResourceUtil.getIdIdentifier(context, "r2_title_back_img");
		int close_img = ResourceUtil.getIdIdentifier(context, "r2_title_close_img");
		
		this.mBackImg = (ImageView) root.findViewById(back_img);
		this.mCloseImg = (ImageView) root.findViewById(close_img);
		
		this.mBackImg.setOnClickListener(this);
		this.mCloseImg.setOnClickListener(this);
		

		Resources.Theme theme = context.getTheme();
		int[] title_array = ResourceUtil.getCustomEditAttrIdentifers(context);
		// The TypedArray is recycled in the finally block, so it is released even if an attribute
		// read or inflation below throws.
		TypedArray typedArray = theme.obtainStyledAttributes(attrs, title_array, 0, 0);
		
		try {
			// 返回
			boolean backBool = ResourceUtil.getAttr(context, attrs, "backvisibility", Boolean.class, true);
			mBackImg.setVisibility(backBool == true ? View.VISIBLE : View.GONE);
			// 关闭
			boolean closeBool = ResourceUtil.getAttr(context, attrs, "closevisibility", Boolean.class, true);
			mCloseImg.setVisibility(closeBool == true ? View.VISIBLE : View.GONE);
			
			//隐藏主体，显示登录文字
			if(DataCacheHandler.isHideSubject()) {
				TextView tv = new TextView(context);
				tv.setText("登录");
				tv.setTextSize(20);
				tv.setTextColor(Color.BLACK);
				
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				addView(tv, lp);
			} else {
				// A logo view supplied through title_logo_layout is used first; otherwise the
				// default logo layout is inflated without a parent, so its root layout params are
				// dropped and replaced by the centered lp below.
				View logoView = ResourceUtil.getAttr(context, attrs, "title_logo_layout", View.class, null);
				if (logoView == null) {
					int id = ResourceUtil.getLayoutIdentifier(context, "mr_title_logo_iv");
					logoView = LayoutInflater.from(context).inflate(id, null);
				}

				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				addView(logoView, lp);
			}
		} finally {
			typedArray.recycle();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are matched by reference to the two icons; with no listener set, a tap does
		// nothing.
		if(this.mBackImg == v) {
			if(this.mOnBackListener != null) {
				mOnBackListener.onBack();
			}
		} else if(this.mCloseImg == v) {
			if(this.mOnCloseListener != null) {
				mOnCloseListener.onClose();
			}
		} 
	}
	
	/**
	 * 设置关闭界面的监听滴
	 * @param onCloseListener
	 */
	public void setOnCloseListener(OnCloseListener onCloseListener) {
		this.mOnCloseListener = onCloseListener;
	}
	
	/**
	 * 设置返回上一级界面的监听器
	 * @param onBackListener
	 */
	public void setOnBackListener(OnBackListener onBackListener) {
		this.mOnBackListener = onBackListener;
	}

	/**
	 * 定义关闭界面监听接口
	 *
	 */
	public interface OnCloseListener {
		void onClose();
	}

	/**
	 * 定义返回界面监听接口
	 *
	 */
	public interface OnBackListener {
		void onBack();
	}
}
