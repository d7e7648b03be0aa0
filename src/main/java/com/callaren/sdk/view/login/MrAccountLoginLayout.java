/*
 * Drives the account-and-password login screen shown inside a login dialog. The constructor picks
 * prefilled credentials from shared preferences. initView sets the dialog content, wires the
 * listeners and ends in restoreState. The presenter attached in initPresenter performs the login
 * and answers through onPresentSuccess or onPresentError. The username and password state objects
 * are what the edit views are redrawn from, so validation, focus changes and server errors all
 * change a state and then call display. A popup anchored on the username field lists the locally
 * stored roles for the typed name.
 */
package com.callaren.sdk.view.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callaren.sdk.dialog.MrLoginDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.MrRoleEntity;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.handler.MrUserInfoDbHelper;
import com.callaren.sdk.present.login.MrLoginPresent;
import com.callaren.sdk.utils.DensityUtil;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseLayout;
import com.callaren.sdk.widget.MrEditPasswordView;
import com.callaren.sdk.widget.MrEditSpinnerView;
import com.callaren.sdk.widget.MrEditTextView;
import com.callaren.sdk.windowmanager.FloatingWindowManager;

import java.util.List;

public class MrAccountLoginLayout extends MrBaseLayout implements MrEditTextView.OnEtFocusChangeListener {
    /**
     * Task code of the request in flight, set only by doLogin; onLoadingDialogCancel hands it back
     * to the presenter so that request is the one cancelled.
     */
    private int currentTask;

    /**
     * Resource ids are resolved by name on the first initView and cached; zero means not yet
     * resolved, so later initView calls skip the lookup.
     */
    private int mLayoutId;
    private int mBackId;
    private int mUserId;
    private int mPwdId;
    private int mLoginId;
    private int mTipsId;
    private int mContactId;
    private int mFindPwdId;

    private ImageView mBackIv;
    private MrEditSpinnerView mUsernameR2EtView;
    private MrEditPasswordView mPwdR2EtView;
    private Button mLoginBtn;
    private ImageView mTipsIv;
    private TextView mContactTv;

    /**
     * States that outlive the views: every change is written here first and then pushed to the
     * views with display, so they survive the layout being rebuilt.
     */
    private MrEditSpinnerView.State mUsernameState;
    private MrEditPasswordView.State mPwdState;
    private MrLoginDialog mR2Dialog;

    private MrLoginPresent mMrLoginPresent;

    /**
     * True from saveState until the next initView; while set, focus-loss callbacks neither clear
     * focus flags nor run validation.
     */
    private boolean isSaving;

    /**
     * Created once per layout and reused; displayRolesInfoByuserName reconfigures it on every
     * show.
     */
    private PopupWindow popupWindow = new PopupWindow(mCtx);
    private View popupWindowContentView;
    private TextView popupWindowUserNameTV;
    private TextView popupWindowRolesTV;


    private int popup_window_content_view_id;
    private int popup_window_user_name_id;
    private int popup_window_roles_info_id;

    /**
     * Credentials that restoreState puts into the fields; the setters may replace them before the
     * next restore.
     */
    private String populatedUsername;
    private String populatedPassword;

    public MrAccountLoginLayout(MrLoginDialog r2Dialog, Activity act) {
        super(act);
        mR2Dialog = r2Dialog;

        // A saved phone number takes precedence over a saved username, and the saved password is
        // read either way, so it is paired with whichever value wins.
        String phone = SharedPreferenceUtil.getPhone(act);
        if(TextUtils.isEmpty(phone)){
            populatedUsername = SharedPreferenceUtil.getUsername(act.getApplicationContext());
        }else{
            populatedUsername = phone;
        }
        populatedPassword = SharedPreferenceUtil.getPassword(act.getApplicationContext());
    }

    @Override
    protected void initView() {
        isSaving = false;
        MrLogger.d("AccountLoginLayout begin init");
        if (0 == mLayoutId) {
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_account_login_layout");
        }

        // The layout must be set on the dialog before any findViewById below, because all views
        // are looked up in the dialog's content.
        mR2Dialog.setContentView(mLayoutId);

        if (0 == mBackId) {
            mBackId = ResourceUtil.getIdIdentifier(mCtx, "r2_title_back_img");
        }
        mBackIv = (ImageView) mR2Dialog.findViewById(mBackId);
        mBackIv.setOnClickListener(this);

        if (0 == mUserId) {
            mUserId = ResourceUtil.getIdIdentifier(mCtx, "r2_login_user_et");
        }
        mUsernameR2EtView = (MrEditSpinnerView) mR2Dialog.findViewById(mUserId);
        mUsernameR2EtView.setOnEtFocusChangeListener(this);
        // Picking a remembered account from the drop list fills the password field with the
        // password that the list item delivers.
        mUsernameR2EtView.setOnDropListItemClick(new MrEditSpinnerView.OnDropListItemClick() {
            @Override
            public void onItemClick(String password) {
                MrEditPasswordView.State state = new MrEditPasswordView.State();
                state.setContent(password);
                mPwdR2EtView.display(state);
            }
        });

        // Any real edit to the username empties the password field, so a password never stays next
        // to a different account; comparing the text before and after ignores callbacks where
        // nothing changed.
        mUsernameR2EtView.addTextChangedListener(new TextWatcher() {
            private String textBeforeChanged;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                textBeforeChanged = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String changedText = editable.toString();
                if(!textBeforeChanged.equals(changedText)){
                    // 清空密码输入框
                    mPwdR2EtView.setInputText("");
                }
            }
        });

        if (0 == mPwdId) {
            mPwdId = ResourceUtil.getIdIdentifier(mCtx, "r2_login_pwd_et");
        }
        mPwdR2EtView = (MrEditPasswordView) mR2Dialog.findViewById(mPwdId);
        mPwdR2EtView.setOnEtFocusChangeListener(this);

        if (0 == mLoginId) {
            mLoginId = ResourceUtil.getIdIdentifier(mCtx, "r2_login_button");
        }
        mLoginBtn = (Button) mR2Dialog.findViewById(mLoginId);
        mLoginBtn.setOnClickListener(this);

        if(0 == mTipsId){
            mTipsId = ResourceUtil.getIdIdentifier(mCtx, "mr_tips_iv");
        }
        mTipsIv = (ImageView) mR2Dialog.findViewById(mTipsId);
        mTipsIv.setOnClickListener(this);

        if(0 == popup_window_content_view_id){
            popup_window_content_view_id = ResourceUtil.getLayoutIdentifier(mCtx, "mr_popupwindow_roles_layout");
        }
        // Inflated without a parent because it only becomes the popup's content in
        // displayRolesInfoByuserName.
        popupWindowContentView = LayoutInflater.from(mCtx).inflate(popup_window_content_view_id, null);

        if(0 == popup_window_user_name_id){
            popup_window_user_name_id = ResourceUtil.getIdIdentifier(mCtx, "popup_window_current_username");
        }
        popupWindowUserNameTV = (TextView) popupWindowContentView.findViewById(popup_window_user_name_id);

        if(0 == popup_window_roles_info_id){
            popup_window_roles_info_id = ResourceUtil.getIdIdentifier(mCtx, "popup_window_roles_info_tv");
        }
        popupWindowRolesTV = (TextView) popupWindowContentView.findViewById(popup_window_roles_info_id);

        if(0 == mContactId){
            mContactId = ResourceUtil.getIdIdentifier(mCtx, "contact_us");
        }
        mContactTv = (TextView) mR2Dialog.findViewById(mContactId);
        mContactTv.setOnClickListener(this);

        if(0 == mFindPwdId){
            mFindPwdId = ResourceUtil.getIdIdentifier(mCtx, "r2_login_find_pwd");
        }
        mR2Dialog.findViewById(mFindPwdId).setOnClickListener(this);

        // restoreState needs every edit view found above, so it has to stay the last step.
        restoreState();
    }

    @Override
    protected void initPresenter() {
        // The presenter is created once and re-attached on each call, so the same instance
        // survives rebuilds of the view.
        if (null == mMrLoginPresent) {
            mMrLoginPresent = new MrLoginPresent(mCtx);
        }
        mMrLoginPresent.attachView(this);
    }

    /**
     * Copies the typed text into the states and raises isSaving; focus flags and error texts are
     * kept as they are.
     */
    @Override
    protected void saveState() {
        isSaving = true;
        mUsernameState.setContent(mUsernameR2EtView.getInputText());
        mPwdState.setContent(mPwdR2EtView.getInputText());
    }

    /**
     * States are created only on first use, with focus on the username. A non-empty populated
     * username is applied on every restore and overrides text captured by saveState. The password
     * field then gets the populated password, or, when there is none, is emptied and focused with
     * error content "none".
     */
    @Override
    protected void restoreState() {
        if (null == mUsernameState) {
            mUsernameState = new MrEditSpinnerView.State();
            mUsernameState.setHasFocus(true);
        }

        if (null == mPwdState) {
            mPwdState = new MrEditPasswordView.State();
        }
        // 优先对用户名赋值
        if(!TextUtils.isEmpty(populatedUsername)){
            mUsernameState.setContent(populatedUsername);
            mUsernameState.setErrContent("");
            mUsernameState.setHasFocus(false);

            // 密码有就对密码赋值
            if(!TextUtils.isEmpty(populatedPassword)){
                mPwdState.setContent(populatedPassword);
                mPwdState.setErrContent("");
                mPwdState.setHasFocus(false);
            }else{ // 没有就让密码输入框获取焦点
                mPwdState.setContent("");
                mPwdState.setErrContent("none");
                mPwdState.setHasFocus(true);
            }
        }

        mUsernameR2EtView.display(mUsernameState);
        mPwdR2EtView.display(mPwdState);
    }

    /**
     * Cancels whichever task doLogin last started.
     */
    @Override
    protected void onLoadingDialogCancel() {
        mMrLoginPresent.cancelTask(currentTask);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, compared with the cached resource ids.
        int id = v.getId();
        if (mLoginId == id) {
            doLogin();
        } else if (mTipsId == id) {
            String userName = mUsernameR2EtView.getInputText();
            // With an empty username the tips icon does nothing; otherwise each tap toggles the
            // roles popup.
            if(!TextUtils.isEmpty(userName)){
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else{
                    displayRolesInfoByuserName(userName);
                }
            }
        } else if (mBackId == id) {
            // Passes an empty string to displayR2Login.
            mR2Dialog.displayR2Login("");
        }else if(mContactId == id){
            FloatingWindowManager.uiThreadShowCustomerServiceWindow(mGameAct);
        }else if(mFindPwdId == id){
            mR2Dialog.displayR2FindPwd();
        }
    }

    /**
     * Builds one line per stored role: server id, the suffix 服, then role name, joined by newlines
     * with none after the last. Roles (3, "A") and (7, "B") give "3服 A\n7服 B", and an empty list
     * shows a string resource instead. The popup is 140 dp wide and closes on an outside touch.
     * Its y offset of minus the field height plus 5 dp puts its top 5 dp below the username
     * field's top edge.
     */
    private void displayRolesInfoByuserName(String userName){
        MrUserInfoDbHelper mrUserInfoDbHelper = new MrUserInfoDbHelper(mCtx);
        List<MrRoleEntity> mrRoleEntities = mrUserInfoDbHelper.getUserRoleEntitiesByUsername(userName);
        StringBuilder rolesInfo = new StringBuilder();
        for (int i = 0; i < mrRoleEntities.size(); i++){
            rolesInfo.append(mrRoleEntities.get(i).getServerId())
                    .append("服 ")
                    .append(mrRoleEntities.get(i).getRoleName());
            if(i != mrRoleEntities.size() - 1)
                rolesInfo.append("\n");
        }
        if(rolesInfo.length() != 0)
            popupWindowRolesTV.setText(rolesInfo);
        else
            popupWindowRolesTV.setText(ResourceUtil.getStringIdentifer(mCtx, "r2_popup_window_no_roles_text"));
        popupWindowUserNameTV.setText(userName);
        popupWindow.setContentView(popupWindowContentView);
        popupWindow.setWidth(DensityUtil.dip2px(mCtx, 140));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        PopupWindowCompat.showAsDropDown(popupWindow, mUsernameR2EtView, 0, -mUsernameR2EtView.getHeight() + DensityUtil.dip2px(mCtx, 5), 5);
    }

    /**
     * Takes effect on the next restoreState, which runs at the end of initView.
     */
    public void setPopulatedUsername(String populatedUsername) {
        this.populatedUsername = populatedUsername;
    }

    public void setPopulatedPassword(String populatedPassword) {
        this.populatedPassword = populatedPassword;
    }

    /**
     * 登录游戏
     */
    private void doLogin() {
        // Both checks run before either result is tested, so both fields show their errors at
        // once; the checks reject only empty text, and the values handed to the presenter are
        // trimmed.
        MrLogger.d("doLogin() is called");
        boolean isAccountValid = checkUsername();
        boolean isPwdValid = checkPwd();

        if (isAccountValid && isPwdValid) {
            MrLogger.d("begin to login");
            currentTask = MrLoginLayout.USERNAME_LOGIN;
            String username = mUsernameR2EtView.getInputText().trim();
            String pwd = mPwdR2EtView.getInputText().trim();
            mMrLoginPresent.login(username, pwd);
        }
    }

    /**
     * Tests only for emptiness, stores the raw text and the error key (empty string when valid) in
     * the state, then redraws the field.
     */
    private boolean checkUsername() {
        String usernameCt = mUsernameR2EtView.getInputText();
        mUsernameState.setContent(usernameCt);
        boolean usernameValid = true;
        if (TextUtils.isEmpty(usernameCt)) {
            mUsernameState.setErrContent("r2_err_account_empty");
            usernameValid = false;
        } else {
            mUsernameState.setErrContent("");
        }
        mUsernameR2EtView.display(mUsernameState);
        return usernameValid;
    }

    /**
     * Same rule as checkUsername, applied to the password field.
     */
    private boolean checkPwd() {
        String pwdCt = mPwdR2EtView.getInputText();
        mPwdState.setContent(pwdCt);
        boolean pwdValid = true;
        if (TextUtils.isEmpty(pwdCt)) {
            mPwdState.setErrContent("r2_err_password_empty");
            pwdValid = false;
        } else {
            mPwdState.setErrContent("");
        }
        mPwdR2EtView.display(mPwdState);
        return pwdValid;
    }

    /**
     * Codes 101 and 106 mark the username field and 107 the password field, each moving focus
     * there. 109, 110, 111 and -3000 show fixed toasts by resource key. Any other code shows the
     * raw code and message, so code 42 with message "x" shows "42 : x"; the action argument is not
     * consulted.
     */
    @Override
    public void onPresentError(int action, MrError e) {
        MrLogger.d("login layout error, " + e);
        MrLogger.d("current thread = " + Thread.currentThread().getId());

        int errorCode = e.getCode();
        if (106 == errorCode || 101 == errorCode) {
            mUsernameState.setErrContent("r2_err_account_no_exist");
            mUsernameState.setHasFocus(true);
            mUsernameR2EtView.display(mUsernameState);
        } else if (107 == errorCode) {
            mPwdState.setErrContent("r2_err_password_error");
            mPwdState.setHasFocus(true);
            mPwdR2EtView.display(mPwdState);
        } else if(109 == errorCode){
            ToastUtil.show(mCtx, "r2_err_account_or_password_null");
        } else if(110 == errorCode){
            ToastUtil.show(mCtx, "r2_err_login_error_multi");
        } else if(111 == errorCode){
            ToastUtil.show(mCtx, "r2_err_account_abnormal");
        } else if (-3000 == errorCode) {
            ToastUtil.show(mCtx, "r2_err_network");
        } else if (-3001 != errorCode) {
            // -3001 is ignored without any message
            ToastUtil.showRawMsg(mCtx, e.getCode() + " : " + e.getMsg());
        }

    }

    /**
     * The response is cast to ResponseLoginData without a check and handed to the dialog's success
     * callback.
     */
    @Override
    public void onPresentSuccess(int action, ResponseData data) {
        MrLogger.d("login success");
        MrLogger.d("current thread = " + Thread.currentThread().getId());
        ResponseLoginData responseLoginData = (ResponseLoginData) data;
        mR2Dialog.callbackOnSuccess(responseLoginData);
    }

    /**
     * Gaining focus moves the focus flag to that field; losing it clears the flag and validates
     * the field, unless a save is in progress.
     */
    @Override
    public void onEtFocusChange(View v, boolean isFocused) {
        if (mUsernameR2EtView == v) {
            if (isFocused) {
                mUsernameState.setHasFocus(true);
                mPwdState.setHasFocus(false);
            } else {
                if (!isSaving) {
                    mUsernameState.setHasFocus(false);
                    checkUsername();
                }
            }
        } else if (mPwdR2EtView == v) {
            if (isFocused) {
                mUsernameState.setHasFocus(false);
                mPwdState.setHasFocus(true);
            } else {
                if (!isSaving) {
                    mPwdState.setHasFocus(false);
                    checkPwd();
                }
            }
        }
    }

}
