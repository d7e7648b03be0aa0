/*
 * Builds a password row from the mr_edit_password layout: an icon, an EditText, a checkbox that
 * switches between masked and plain text, and a warning row below. The constructor inflates the
 * layout and routes the EditText's focus changes and the checkbox's check changes back to this
 * view. XML attributes are applied only when the view comes from a layout. Checking the box calls
 * showPassword(true), and unchecking masks the text again. display() hands the field and warning
 * views to MrEditTextView.display with a State, and focus changes go to one optional listener.
 */
package com.callaren.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callaren.sdk.utils.ResourceUtil;

/**
 * 密码输入控件
 * 具有图标，密码输入框，显示/隐藏密码开关，以及底部错误提示语
 */
public class MrEditPasswordView extends LinearLayout implements View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Child views found once in init. If an id is missing, findViewById returns null and the calls
	 * in init throw, so the layout must contain every id looked up there.
	 */
	private ImageView mEtImg;
	private EditText mEt;
	private CheckBox mHideView;
	private TextView mEtWarningTv;
	private RelativeLayout mEtWarningLayout;
	/**
	 * Kept for ResourceUtil, which resolves layout and id names to ids at runtime instead of
	 * through R.
	 */
	private Context mCtx;

	/**
	 * Holds one optional listener. Setting another replaces it, and null stops forwarding.
	 */
	private MrEditTextView.OnEtFocusChangeListener mOnEtFocusChangeListener;

	public MrEditPasswordView(Context context) {
		// Built from code, attrs is null, so init skips every XML attribute and keeps the layout's
		// own icon, hint and warning.
		this(context, null);
	}

	public MrEditPasswordView(Context context, AttributeSet attrs) {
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
		// With attachToRoot true, the layout's children are added under this LinearLayout and the
		// returned root is this view, so the lookups below search inside it.
		View root = inflater.inflate(ResourceUtil.getLayoutIdentifier(mCtx, "mr_edit_password"), this, true);

		int id_et_img = ResourceUtil.getIdIdentifier(mCtx, "r2_et_img");//左边图标
		int id_et = ResourceUtil.getIdIdentifier(mCtx, "r2_et");//密码输入框
		int id_hide_view = ResourceUtil.getIdIdentifier(mCtx, "r2_edit_password_hide_view");//显示/隐藏密码开关
		int id_warning_tv = ResourceUtil.getIdIdentifier(mCtx, "r2_et_warning_tv");//警告提示语
		int id_warning_layout = ResourceUtil.getIdIdentifier(mCtx, "r2_et_warning_layout");//警告提示布局
		mEtImg = (ImageView)root.findViewById(id_et_img);
		mEt = (EditText)root.findViewById(id_et);
		// Focus events of the inner EditText are reported with this composite view as the source.
		mEt.setOnFocusChangeListener(this);
		mHideView = (CheckBox)root.findViewById(id_hide_view);
		mEtWarningTv = (TextView)root.findViewById(id_warning_tv);
		mEtWarningLayout = (RelativeLayout)root.findViewById(id_warning_layout);

		// The field always starts hidden; the switch unchecked means "hidden".
		mEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// setChecked runs before the listener is attached, so no callback fires during
		// construction. The password input type set above already masks the text.
		mHideView.setChecked(false);
		mHideView.setOnCheckedChangeListener(this);

		// INVISIBLE keeps the row's space, so a later error does not move the fields below.
		mEtWarningLayout.setVisibility(View.INVISIBLE);

		if (attrs == null) {
			// created from code: no attributes to read
			return;
		}
		// Each attribute is read by name with a default. A null drawable keeps the layout's icon.
		Drawable drawable = ResourceUtil.getAttr(context, attrs, "image", Drawable.class, null);
		if(drawable != null) {
			mEtImg.setImageDrawable(drawable);
		}

		// With an empty default, an unset or empty hint leaves the layout's hint in place.
		String hint = ResourceUtil.getAttr(context, attrs, "hint", String.class, "");
		if(!TextUtils.isEmpty(hint)) {
			MrEditTextView.setHint(mEt, hint);
		}

		String warning = ResourceUtil.getAttr(context, attrs, "warning", String.class, "");
		if(!TextUtils.isEmpty(warning)) {
			mEtWarningTv.setText(warning);
		}

		// Both visibility flags default to true. False uses GONE, so the icon or switch takes no
		// space in the row.
		boolean imgVisible = ResourceUtil.getAttr(context, attrs, "imagevisibility", Boolean.class, true);
		mEtImg.setVisibility(imgVisible?View.VISIBLE:View.GONE);

		boolean hideViewVisible = ResourceUtil.getAttr(context, attrs, "hideviewvisibility", Boolean.class, true);
		mHideView.setVisibility(hideViewVisible?View.VISIBLE:View.GONE);
	}

	/**
	 * 显示或隐藏密码明文
	 * @param show true显示明文
	 */
	private void showPassword(boolean show) {
		if (show) {
			// HideReturnsTransformationMethod shows the characters as typed.
			mEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			mEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		// Changing the transformation resets the cursor; keep it after the text.
		mEt.setSelection(mEt.length());
	}

	/**
	 * 通过传递State对象，设置输入框状态（规则同 MrEditTextView.display）
	 * @param state
	 */
	public void display(State state) {
		// Passes this view's EditText and warning views to the shared MrEditTextView.display, and
		// the State decides what they show.
		MrEditTextView.display(mCtx, mEt, mEtWarningLayout, mEtWarningTv, state);
	}

	/**
	 * 获取输入的密码
	 * @return
	 */
	public String getInputText() {
		// Masking only changes what is displayed, so this always returns the real characters
		// typed.
		return mEt.getText().toString();
	}

	/**
	 * 设置密码内容
	 * @param inputText
	 */
	public void setInputText(String inputText) {
		// The show/hide switch is left as it is, so new text appears masked or plain according to
		// its current state.
		mEt.setText(inputText);
	}

	/**
	 * 设置输入框焦点改变监听器
	 * @param onFocusChangeListener
	 */
	public void setOnEtFocusChangeListener(MrEditTextView.OnEtFocusChangeListener onFocusChangeListener) {
		mOnEtFocusChangeListener = onFocusChangeListener;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(mOnEtFocusChangeListener != null) {
			mOnEtFocusChangeListener.onEtFocusChange(this, hasFocus);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked means plain text. The switch starts unchecked, so the first tap reveals the
		// password.
		showPassword(isChecked);
	}

	/**
	 * 密码输入框的状态，用法同 MrEditTextView.State
	 */
	public static class State extends MrEditTextView.State {
	}
}
