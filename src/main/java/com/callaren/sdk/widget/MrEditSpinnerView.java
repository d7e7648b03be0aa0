/*
 * Builds an account row from mr_edit_spinner: an icon, an EditText, a drop-down arrow, a warning
 * row, and a popup list of accounts read from MrUserInfoDbHelper. Tapping the arrow toggles the
 * popup, and each opening rereads the saved accounts into mAccounts, which the adapter reads
 * directly. Picking an entry fills the field with the user name (or the phone when there is none),
 * then passes that account's saved password to the OnDropListItemClick listener. Focus changes and
 * display() work as in the password row, and the popup is closed when this view leaves its window.
 */
package com.callaren.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callaren.sdk.handler.MrUserInfoDbHelper;
import com.callaren.sdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 带下拉列表的账号输入控件
 * 具有图标，输入框，下拉箭头（列出本机登录过的账号），以及底部错误提示语
 */
public class MrEditSpinnerView extends LinearLayout implements View.OnFocusChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView mEtImg;
	private EditText mEt;
	private ImageView mDropDownImg;
	private View mInputLayout;
	private TextView mEtWarningTv;
	private RelativeLayout mEtWarningLayout;
	private Context mCtx;

	/**
	 * Created on the first opening that finds accounts and reused after that. It stays null until
	 * then, which onClick and onDetachedFromWindow check for.
	 */
	private PopupWindow mDropWindow;
	private ListView mDropListView;
	private AccountAdapter mAccountAdapter;
	/**
	 * Replaced, not refilled, on each opening. The adapter and onItemClick both index this list,
	 * so a row's position matches its index here.
	 */
	private List<MrUserInfoDbHelper.AccountInfoEntity> mAccounts = new ArrayList<>();

	private MrEditTextView.OnEtFocusChangeListener mOnEtFocusChangeListener;
	private OnDropListItemClick mOnDropListItemClick;

	public MrEditSpinnerView(Context context) {
		this(context, null);
	}

	public MrEditSpinnerView(Context context, AttributeSet attrs) {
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
		View root = inflater.inflate(ResourceUtil.getLayoutIdentifier(mCtx, "mr_edit_spinner"), this, true);

		int id_et_img = ResourceUtil.getIdIdentifier(mCtx, "r2_et_img");//左边图标
		int id_et = ResourceUtil.getIdIdentifier(mCtx, "r2_et");//账号输入框
		int id_input_layout = ResourceUtil.getIdIdentifier(mCtx, "input_linearlayout");//输入行，下拉列表在其下方弹出
		int id_drop_down = ResourceUtil.getIdIdentifier(mCtx, "drop_list_down_iv");//下拉箭头
		int id_warning_tv = ResourceUtil.getIdIdentifier(mCtx, "r2_et_warning_tv");
		int id_warning_layout = ResourceUtil.getIdIdentifier(mCtx, "r2_et_warning_layout");
		mEtImg = (ImageView)root.findViewById(id_et_img);
		mEt = (EditText)root.findViewById(id_et);
		mEt.setOnFocusChangeListener(this);
		mInputLayout = root.findViewById(id_input_layout);
		mDropDownImg = (ImageView)root.findViewById(id_drop_down);
		// Only the arrow opens the list; typing in the field never does.
		mDropDownImg.setOnClickListener(this);
		mEtWarningTv = (TextView)root.findViewById(id_warning_tv);
		mEtWarningLayout = (RelativeLayout)root.findViewById(id_warning_layout);

		// INVISIBLE, as in the password row, keeps the warning row's height reserved.
		mEtWarningLayout.setVisibility(View.INVISIBLE);

		if (attrs == null) {
			// created from code: no attributes to read
			return;
		}
		Drawable drawable = ResourceUtil.getAttr(context, attrs, "image", Drawable.class, null);
		if(drawable != null) {
			mEtImg.setImageDrawable(drawable);
		}

		String hint = ResourceUtil.getAttr(context, attrs, "hint", String.class, "");
		if(!TextUtils.isEmpty(hint)) {
			MrEditTextView.setHint(mEt, hint);
		}

		String warning = ResourceUtil.getAttr(context, attrs, "warning", String.class, "");
		if(!TextUtils.isEmpty(warning)) {
			mEtWarningTv.setText(warning);
		}

		boolean imgVisible = ResourceUtil.getAttr(context, attrs, "imagevisibility", Boolean.class, true);
		// Unlike the password row, this row has no hideviewvisibility attribute.
		mEtImg.setVisibility(imgVisible?View.VISIBLE:View.GONE);
	}

	/**
	 * 弹出本机保存过的账号列表；没有保存的账号时不弹出
	 */
	private void showDropList() {
		// Read on every opening, so accounts saved since the last one are listed too.
		mAccounts = new MrUserInfoDbHelper(mCtx).getAllAccountInfo();
		// With no saved accounts, the popup is neither created nor shown, so a tap on the arrow
		// does nothing.
		if (mAccounts.isEmpty()) {
			return;
		}
		// The ListView, adapter and popup are built together once and reused on later openings.
		if (mDropWindow == null) {
			mDropListView = new ListView(mCtx);
			mDropListView.setOnItemClickListener(this);
			mAccountAdapter = new AccountAdapter();
			mDropListView.setAdapter(mAccountAdapter);

			mDropWindow = new PopupWindow(mCtx);
			mDropWindow.setContentView(mDropListView);
			mDropWindow.setBackgroundDrawable(mCtx.getResources().getDrawable(
					ResourceUtil.getDrawableIdentifer(mCtx, "mr_edit_text_bg")));
			// Not focusable: the account field keeps its focus (and its focus listener stays quiet)
			// while the list is open; a touch outside closes the list.
			mDropWindow.setFocusable(false);
			mDropWindow.setOutsideTouchable(true);
		}
		// The adapter reads mAccounts directly, so this refresh makes a reused list show the
		// accounts just read.
		mAccountAdapter.notifyDataSetChanged();
		// The width is set on every opening from the input row's current width, so the list
		// matches the row even if it has been resized.
		mDropWindow.setWidth(mInputLayout.getWidth());
		mDropWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup is anchored directly under the input row, with no offset.
		mDropWindow.showAsDropDown(mInputLayout, 0, 0);
	}

	/**
	 * 显示的账号名：没有用户名时显示手机号
	 */
	private static String getShownName(MrUserInfoDbHelper.AccountInfoEntity entity) {
		if (!TextUtils.isEmpty(entity.getUsername())) {
			return entity.getUsername();
		}
		// A null phone becomes an empty string, so the field and the list never get null text.
		// Example: an empty user name with phone set shows the phone; both null shows a blank.
		return entity.getPhone() == null ? "" : entity.getPhone();
	}

	@Override
	public void onClick(View v) {
		// Only clicks from the arrow are handled. A tap while the list is open closes it instead
		// of reopening it.
		if (mDropDownImg == v) {
			if (mDropWindow != null && mDropWindow.isShowing()) {
				mDropWindow.dismiss();
			} else {
				showDropList();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same mAccounts the adapter showed, which is not reread until the
		// next opening.
		MrUserInfoDbHelper.AccountInfoEntity entity = mAccounts.get(position);
		mDropWindow.dismiss();
		// The user name is set first: a text watcher on this field may clear the password field,
		// and the listener then fills it with the saved password.
		mEt.setText(getShownName(entity));
		// Puts the cursor after the filled name.
		mEt.setSelection(mEt.length());
		if (mOnDropListItemClick != null) {
			// A null saved password is passed as an empty string, so the listener always gets a
			// non-null value.
			mOnDropListItemClick.onItemClick(entity.getPassword() == null ? "" : entity.getPassword());
		}
	}

	/**
	 * 通过传递State对象，设置输入框状态（规则同 MrEditTextView.display）
	 * @param state
	 */
	public void display(State state) {
		MrEditTextView.display(mCtx, mEt, mEtWarningLayout, mEtWarningTv, state);
	}

	/**
	 * 获取输入的账号
	 * @return
	 */
	public String getInputText() {
		return mEt.getText().toString();
	}

	/**
	 * 监听账号输入框的文本变化
	 * @param watcher
	 */
	public void addTextChangedListener(TextWatcher watcher) {
		mEt.addTextChangedListener(watcher);
	}

	/**
	 * 设置输入框焦点改变监听器
	 * @param onFocusChangeListener
	 */
	public void setOnEtFocusChangeListener(MrEditTextView.OnEtFocusChangeListener onFocusChangeListener) {
		mOnEtFocusChangeListener = onFocusChangeListener;
	}

	/**
	 * 设置下拉列表选中监听器
	 * @param onDropListItemClick
	 */
	public void setOnDropListItemClick(OnDropListItemClick onDropListItemClick) {
		mOnDropListItemClick = onDropListItemClick;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(mOnEtFocusChangeListener != null) {
			mOnEtFocusChangeListener.onEtFocusChange(this, hasFocus);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The list belongs to this field; close it when the screen is replaced.
		if (mDropWindow != null && mDropWindow.isShowing()) {
			mDropWindow.dismiss();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * 下拉列表的数据适配器，每一项使用布局 mr_recent_login_item
	 */
	private class AccountAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows the current mAccounts, which changes only when showDropList
			// replaces it and notifies the adapter.
			return mAccounts.size();
		}

		@Override
		public Object getItem(int position) {
			return mAccounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids only hold until the next opening.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = convertView;
			// A recycled row is reused when given, so only the first rows inflate
			// mr_recent_login_item. The text is set on every call, so a recycled row shows its new
			// account.
			if (item == null) {
				item = LayoutInflater.from(mCtx).inflate(
						ResourceUtil.getLayoutIdentifier(mCtx, "mr_recent_login_item"), parent, false);
			}
			TextView accountTv = (TextView) item.findViewById(ResourceUtil.getIdIdentifier(mCtx, "recent_login_account"));
			accountTv.setText(getShownName(mAccounts.get(position)));
			return item;
		}
	}

	/**
	 * 输入框状态，用法同 MrEditTextView.State
	 */
	public static class State extends MrEditTextView.State {
	}

	/**
	 * 下拉列表某一项被选中；此时账号已填入输入框，参数为该账号保存的密码
	 */
	public interface OnDropListItemClick {
		void onItemClick(String password);
	}
}
