/*
 * Read-only counterpart to MrEditTextView: an icon, a text line that hides the middle of long
 * values, and an optional button, set up from XML attributes. setContentText keeps the full string
 * in a field for getContentText while showing only the masked form. Button taps reuse
 * MrEditTextView.OnEtClickListener and report this view as the source.
 */
package com.callaren.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callaren.sdk.utils.ResourceUtil;

/**
 * 带有图标、部分隐藏显示的文本以及按钮（可选）的控件
 *
 */
public class MrTextView extends LinearLayout implements View.OnClickListener {

	private ImageView mEtImg;
	private TextView mTv;
	private Button mEtCodeBtn;
	private Context mCtx;
	
	/**
	 * Separate child that carries the color from the backgroundcolor attribute, while the inflated
	 * root is set transparent.
	 */
	private View mBackground;
	
	private MrEditTextView.OnEtClickListener mOnEtClickListener;
	
	/**
	 * Unmasked text last passed to setContentText; null until the first call.
	 */
	private String content;
	

	public MrTextView(Context context) {
		this(context, null);
	}

	public MrTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mCtx = context;
		init(context, attrs);
	}

	/**
	 * 初始化控件
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(ResourceUtil.getLayoutIdentifier(mCtx,"mr_custom_text"), this, true);
		root.setBackgroundColor(Color.TRANSPARENT);
		
		int id_et_img = ResourceUtil.getIdIdentifier(mCtx, "r2_et_img");//控制左边图标
		int id_tv = ResourceUtil.getIdIdentifier(mCtx, "r2_tv");//控制文本
		int id_code_btn = ResourceUtil.getIdIdentifier(mCtx, "r2_et_code_btn");//控制第二布局按钮
		int background_color = ResourceUtil.getIdIdentifier(mCtx, "r2_background_color");//控制背景
		
		mEtImg = (ImageView)root.findViewById(id_et_img);
		mTv = (TextView)root.findViewById(id_tv);
		mEtCodeBtn = (Button)root.findViewById(id_code_btn);
		mBackground = root.findViewById(background_color);
		// Only the button is wired for clicks; the text and icon do not report taps.
		mEtCodeBtn.setOnClickListener(this);
		
		Drawable drawable = ResourceUtil.getAttr(context, attrs, "image", Drawable.class, null);//获取图片，见attr库
		if(drawable != null) {
			mEtImg.setImageDrawable(drawable);
		}
		
		// The button stays gone unless buttonvisibility is set to true.
		boolean btnVisible = ResourceUtil.getAttr(context, attrs, "buttonvisibility", Boolean.class, false);
		mEtCodeBtn.setVisibility(btnVisible?View.VISIBLE:View.GONE);
		int backgroundInt = ResourceUtil.getAttr(context, attrs, "backgroundcolor", Integer.class, 0xffffff);
		mBackground.setBackgroundColor(backgroundInt);
	}

	
	/**
	 * 设置点击事件监听器
	 * @param onClickListener
	 */
	public void setOnEtClickListener(MrEditTextView.OnEtClickListener onClickListener) {
		mOnEtClickListener = onClickListener;
	}
	
	/**
	 * 设置文本text，显示时隐藏中间部分
	 * @param s
	 */
	public void setContentText(String s) {
		// The raw value is stored before masking, so getContentText returns "13812345678" even
		// while "13*******78" is displayed.
		content = s;
		// Keeps the first two characters and those at index 9 and 10, with seven stars between:
		// "13812345678" shows as "13*******78", and anything past index 10 is not shown. Text
		// shorter than 11 characters (or null) is shown as it is.
		if (s != null && s.length() >= 11) {
			s = new StringBuilder(s.substring(0, 2)).append("*******").append(s.substring(9, 11)).toString();
		}
		mTv.setText(s);
	}
	
	/**
	 * 获取文本text
	 * @return
	 */
	public String getContentText() {
		return content;
	}
	

	
	/**
	 * 设置按钮text
	 * @param textStr
	 */
	public void setBtnText(String textStr) {
		mEtCodeBtn.setText(textStr);
	}
	
	/**
	 * 设置按钮是否可点击
	 * @param boo
	 */
	public void setBtnEnabled(boolean boo) {
		mEtCodeBtn.setEnabled(boo);
	}
	
	@Override
	public void onClick(View v) {//点击事件
		if(mOnEtClickListener != null) {
			// The source passed is this MrTextView, so a listener shared with MrEditTextView
			// instances must check the type before casting.
			mOnEtClickListener.onEtClick(MrTextView.this);
		}
	}
	
}
