/*
 * Builds a labelled input row from an inflated layout: an icon, an EditText, a warning line
 * beneath it and an optional button, set up once from XML attributes read through ResourceUtil.
 * Callers then drive it piece by piece (displayError, displayWarningLayout, setInputText) or all
 * at once with a State, whose static display helper is shared with other widgets in the package.
 * Focus changes of the inner EditText and taps on the button are passed to the two listener
 * interfaces, each reporting this compound view rather than the inner child. The warning row
 * starts invisible, and only displayWarningLayout, displayError or display make it visible.
 */
package com.callaren.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callaren.sdk.utils.ResourceUtil;

/**
 * 底部带有警告提示的 editText 控件
 * 具有图标，输入框，错误提示语，以及按钮（可选）
 */
public class MrEditTextView extends LinearLayout implements View.OnFocusChangeListener, View.OnClickListener {

	private ImageView mEtImg;
	private EditText mEt;
	private TextView mEtWarningTv;
	private RelativeLayout mEtWarningLayout;
	private Button mEtCodeBtn;
	private Context mCtx;
	
	/**
	 * Both listeners may stay null; the relay methods check before calling.
	 */
	private OnEtFocusChangeListener mOnEtFocusChangeListener;
	private OnEtClickListener mOnEtClickListener;
	

	public MrEditTextView(Context context) {
		this(context, null);
	}

	public MrEditTextView(Context context, AttributeSet attrs) {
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
		// With attachToRoot true, the layout's children are added to this LinearLayout and inflate
		// returns this view, so the lookups below search this view's own children.
		View root = inflater.inflate(ResourceUtil.getLayoutIdentifier(mCtx,"mr_custom_edittext"), this, true);
		
		int id_et_img = ResourceUtil.getIdIdentifier(mCtx, "r2_et_img");//控制左边图标
		int id_et = ResourceUtil.getIdIdentifier(mCtx, "r2_et");//控制输入框
		int id_warning_tv = ResourceUtil.getIdIdentifier(mCtx, "r2_et_warning_tv");//控制警告提示语
		int id_warning_layout = ResourceUtil.getIdIdentifier(mCtx, "r2_et_warning_layout");//控制警告提示布局
		int id_code_btn = ResourceUtil.getIdIdentifier(mCtx, "r2_et_code_btn");//控制第二布局按钮
		mEtImg = (ImageView)root.findViewById(id_et_img);
		mEt = (EditText)root.findViewById(id_et);
		mEt.setOnFocusChangeListener(this);//设置输入框焦点监听事件
		mEtWarningTv = (TextView)root.findViewById(id_warning_tv);
		mEtWarningLayout = (RelativeLayout)root.findViewById(id_warning_layout);
		mEtCodeBtn = (Button)root.findViewById(id_code_btn);
		mEtCodeBtn.setOnClickListener(this);
		
		// INVISIBLE rather than GONE keeps the warning row's space reserved, so showing an error
		// later does not change the view's height.
		mEtWarningLayout.setVisibility(View.INVISIBLE);//设置警告提示语默认不可见
		
		Drawable drawable = ResourceUtil.getAttr(context, attrs, "image", Drawable.class, null);//获取图片，见attr库
		if(drawable != null) {
			mEtImg.setImageDrawable(drawable);
		}
		//获取input类型
		String str = ResourceUtil.getAttr(context, attrs, "inputType", String.class, "");
		if("phone".equals(str)) {
			mEt.setInputType(InputType.TYPE_CLASS_PHONE);//设置输入为手机号码
		} else if("password".equals(str)) {
			mEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//设置输入为密码
		} else if("number".equals(str)) {
			mEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if("text".equals(str)) {
			mEt.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		
		String hint = ResourceUtil.getAttr(context, attrs, "hint", String.class, "");
		if(!TextUtils.isEmpty(hint)) {
			setHint(hint);
		}
		//获取下方警告提示语
		String warning = ResourceUtil.getAttr(context, attrs, "warning", String.class, "");
		if(!TextUtils.isEmpty(warning)) {
			mEtWarningTv.setText(warning);
		}
		
		// When these attributes are absent, the icon defaults to shown and the button to gone.
		boolean imgVisible = ResourceUtil.getAttr(context, attrs, "imagevisibility", Boolean.class, true);
		mEtImg.setVisibility(imgVisible?View.VISIBLE:View.GONE);
		
		boolean btnVisible = ResourceUtil.getAttr(context, attrs, "buttonvisibility", Boolean.class, false);
		mEtCodeBtn.setVisibility(btnVisible?View.VISIBLE:View.GONE);
	}
	
	/**
	 * 设置提示语
	 * @param hintStr
	 */
	private void setHint(String hintStr) {
		setHint(mEt, hintStr);
	}

	/**
	 * 设置输入框的提示语；MrEditPasswordView、MrEditSpinnerView 同用
	 */
	static void setHint(EditText et, String hintStr) {
		SpannableString str = new SpannableString(hintStr);
		str.setSpan(new AbsoluteSizeSpan(13, true), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		et.setHint(new SpannedString(str));
		et.setHintTextColor(Color.rgb(106, 104, 104));
	}

	/**
	 * 控制警告提示语布局
	 * @param boo
	 */
	public void displayWarningLayout(boolean boo) {
		if (boo) {
			mEtWarningLayout.setVisibility(View.VISIBLE);
		} else {
			mEtWarningLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 外部调用设置警告提示语
	 * @param errString 字符串资源名称
	 * @return 传入的字符串资源名称
	 */
	public String displayError(String errString) {
		// errString is a string resource name, not display text: it is resolved to an id and then
		// to the localized string. A null or empty name hides the warning row instead.
		if(!TextUtils.isEmpty(errString)) {
			int id = ResourceUtil.getStringIdentifer(mCtx, errString);//根据字符串名称获取id
			String errText = mCtx.getString(id);//根据字符串id获取内容
			mEtWarningLayout.setVisibility(View.VISIBLE);
			mEtWarningTv.setText(errText);
		} else {
			mEtWarningLayout.setVisibility(View.INVISIBLE);
		}
		// The return value is the same resource name that was passed in, not the resolved text.
		return errString;
	}
	
	/**
	 * 通过传递State对象，设置输入框状态
	 * @param state
	 */
	public void display(State state) {
		display(mCtx, mEt, mEtWarningLayout, mEtWarningTv, state);
	}

	/**
	 * 按State设置输入框与警告提示；MrEditPasswordView、MrEditSpinnerView 同用
	 */
	static void display(Context ctx, EditText et, RelativeLayout warningLayout, TextView warningTv, State state) {
		et.setText(state.getContent());
		if(state.hasFocus) {
			et.requestFocus();
			et.setSelection(et.length());//光标移动到最后
		}
		//设置警告提示
		if("none".equals(state.getErrContent())) {
			warningLayout.setVisibility(View.INVISIBLE);
		} else if("".equals(state.getErrContent())) {
			warningLayout.setVisibility(View.INVISIBLE);
		} else {
			String errStr = ctx.getString(ResourceUtil.getStringIdentifer(ctx, state.getErrContent()));//根据字符串名称获取id，并根据id获取文本内容
			warningLayout.setVisibility(View.VISIBLE);
			warningTv.setText(errStr);
		}
	}
	
	/**
	 * 获取文本
	 * @return
	 */
	public String getInputText() {
		return mEt.getText().toString();
	}
	
	/**
	 * 设置文本内容
	 * @param inputText
	 */
	public void setInputText(String inputText) {
		mEt.setText(inputText);
	}
	
	/**
	 * 设置输入框焦点改变监听器
	 * @param onFocusChangeListener
	 */
	public void setOnEtFocusChangeListener(OnEtFocusChangeListener onFocusChangeListener) {
		mOnEtFocusChangeListener = onFocusChangeListener;
	}
	
	/**
	 * 设置点击事件监听器
	 * @param onClickListener
	 */
	public void setOnEtClickListener(OnEtClickListener onClickListener) {
		mOnEtClickListener = onClickListener;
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
	public void onFocusChange(View v, boolean hasFocus) {//焦点获取与失去
		if(mOnEtFocusChangeListener != null) {
			mOnEtFocusChangeListener.onEtFocusChange(this, hasFocus);
		}
	}
	
	@Override
	public void onClick(View v) {//点击事件
		if(mOnEtClickListener != null) {
			mOnEtClickListener.onEtClick(MrEditTextView.this);
		}
	}
	
	/**
	 * 定义警告语类，用于具体操作
	 *
	 */
	public static class State {
		private String content;//输入框内容
		private String errContent = "none";
		private boolean hasFocus;
		
		public void setHasFocus(boolean b) {
			this.hasFocus = b;
		}
		
		public void setContent(String content) {
			this.content = content;
		}
		
		public void setErrContent(String errContent) {
			this.errContent = errContent;
		}
		
		public boolean getHasFocus() {
			return this.hasFocus;
		}
		
		public String getContent() {
			return this.content;
		}
		
		public String getErrContent() {
			return this.errContent;
		}
	}
	
	/**
	 * 输入框获取与失去焦点的继承接口
	 *
	 */
	public interface OnEtFocusChangeListener {
		void onEtFocusChange(View v, boolean hasFocus);
	}
	
	/**
	 * 输入框点击事件
	 *
	 */
	public interface OnEtClickListener {
		void onEtClick(View v);
	}
	
}
