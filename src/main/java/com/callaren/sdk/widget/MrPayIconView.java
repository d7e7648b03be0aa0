/*
 * Inflates a tappable payment option made of an icon, a description and a check mark, with the
 * icon and text taken from XML attributes. The checked state is not kept in a field: setChecked
 * shows or hides the check mark, and isChecked reads its visibility back. A tap anywhere on the
 * view is passed to OnIconClickListener with this view. The view never checks itself or unchecks
 * others, so radio-style exclusivity has to be done by the listener using setChecked.
 */
package com.callaren.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callaren.sdk.utils.ResourceUtil;

/**
 * 修饰一下支付布局样式，类似于 {@link android.widget.RadioGroup} 的单选效果
 *
 */
public class MrPayIconView extends RelativeLayout implements View.OnClickListener {

	private ImageView mIconImg;
	private ImageView mIconCheckedImg;
	private TextView mIconDescTv;
	private OnIconClickListener mOnIconClickListener;
	/**
	 * A tag that callers set and read to tell payment options apart; the view itself never reads
	 * it.
	 */
	private String mPaytype;

	public MrPayIconView(Context context) {
		this(context, null);
	}

	public MrPayIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(ResourceUtil.getLayoutIdentifier(context, "r2_pay_icon"),this,true);
		// With attachToRoot true, inflate returns this view, so the click listener covers the
		// whole option, not only the icon.
		root.setOnClickListener(this);
		
		int payIconImg = ResourceUtil.getIdIdentifier(context, "r2_pay_icon_iv");
		int payIconDescTv = ResourceUtil.getIdIdentifier(context, "r2_pay_icon_desc_tv");
		int payIconCheckedImg = ResourceUtil.getIdIdentifier(context, "r2_pay_icon_checked_iv");
		mIconImg = (ImageView)root.findViewById(payIconImg);
		mIconDescTv = (TextView)root.findViewById(payIconDescTv);
		mIconCheckedImg = (ImageView)root.findViewById(payIconCheckedImg);
		// Each option starts unchecked.
		mIconCheckedImg.setVisibility(View.GONE);
		
		Drawable payIcon = ResourceUtil.getAttr(context, attrs, "pay_icon", Drawable.class, null);
		if(payIcon != null) {
			mIconImg.setImageDrawable(payIcon);
		}
		
		String payDecs = ResourceUtil.getAttr(context, attrs, "pay_icon_desc", String.class, null);
		if(!TextUtils.isEmpty(payDecs)) {
			mIconDescTv.setText(payDecs);
		}
	}
	
	/**
	 * 获取支付类型
	 * @return
	 */
	public String getPaytype() {
		return this.mPaytype;
	}
	
	/**
	 * 设置支付类型
	 * @param type
	 */
	public void setPaytype(String type) {
		this.mPaytype = type;
	}
	
	/**
	 * 设置被选中的情况
	 * @param boo
	 */
	public void setChecked(boolean boo) {
		if(boo) {
			mIconCheckedImg.setVisibility(View.VISIBLE);
		} else {
			mIconCheckedImg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 返回是否被选中
	 * @return
	 */
	public boolean isChecked() {
		return mIconCheckedImg.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * 设置点击监听器
	 * @param onIconClickListener
	 */
	public void setOnIconClickListener(OnIconClickListener onIconClickListener) {
		mOnIconClickListener = onIconClickListener;
	}
	
	@Override
	public void onClick(View v) {
		if (mOnIconClickListener != null) {
			mOnIconClickListener.onIconClick(this);
		}
	}
	
	/**
	 * 自定义控件点击监听器
	 *
	 */
	public interface OnIconClickListener {
		public void onIconClick(View iconView);
	}

}
