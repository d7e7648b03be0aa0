/*
 * Drives the account registration screen inside the login dialog. initView sets the dialog
 * content, finds the views, wires the focus, click, back and terms listeners, and restores the
 * field states. doRegister validates username, password and confirmation and, when the terms box
 * is ticked, passes the account to the register presenter. Results come back through
 * onPresentSuccess, which hands the login data to the dialog, or onPresentError, which marks a
 * field or shows a toast. Leaving for the terms page or the phone register page calls saveState
 * first, so the typed text is shown again when the layout is rebuilt.
 */
package com.callaren.sdk.view.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.callaren.sdk.dialog.MrLoginDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.present.login.MrAccountRegisterPresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.RegExpUtil;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseLayout;
import com.callaren.sdk.widget.MrEditPasswordView;
import com.callaren.sdk.widget.MrEditTextView;
import com.callaren.sdk.widget.MrTermView;
import com.callaren.sdk.widget.MrTitleView;

public class MrAccountRegisterLayout extends MrBaseLayout implements MrTitleView.OnBackListener,
        MrTermView.OnClickTermListener, MrEditTextView.OnEtFocusChangeListener {

    /**
     * Resource ids are resolved by name only while still zero, so later initView calls reuse them.
     */
    private int mLayoutId;
    private int mTitleBackId;
    private int mUsernameId;
    private int mPwdId;
    private int mConfirmPwdId;
    private int mTermId;
    private int mRegisterId;

    private MrTitleView mBackMrTitleView;
    private MrEditTextView mUsernameR2EtView;
    private MrEditPasswordView mPwdR2EtView;
    private MrEditPasswordView mConfirmPwdR2EtView;
    private MrTermView mMrTermView;
    private Button mRegisterBtn;

    /**
     * Field states outlive the views; restoreState creates each one only once.
     */
    private MrEditTextView.State mUsernameState;
    private MrEditPasswordView.State mPwdState;
    private MrEditPasswordView.State mConfirmPwdState;

    private MrLoginDialog mR2Dialog;

    private MrAccountRegisterPresent mMrAccountRegisterPresent;
    /**
     * Raised by saveState and cleared by initView; while raised, focus-loss callbacks skip
     * validation.
     */
    private boolean isSaving;

    public MrAccountRegisterLayout(MrLoginDialog r2Dialog, Activity act) {
        super(act);
        mR2Dialog = r2Dialog;
    }

    @Override
    protected void initView() {
        MrLogger.d("AccountRegisterLayout begin");
        // Reset first so that focus changes on the rebuilt views validate normally again.
        this.isSaving = false;
        if (0 == mLayoutId) {
            MrLogger.d("AccountRegisterLayout called");
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_account_register");
        }

        // 用对话框显示布局
        mR2Dialog.setContentView(mLayoutId);

        // All ids are resolved before any view is looked up, and the lookups depend on the content
        // set on the dialog just above.
        if (0 == mTitleBackId) {
            mTitleBackId = ResourceUtil.getIdIdentifier(mCtx, "r2_account_register_title_back_img");
        }

        if (0 == mUsernameId) {
            mUsernameId = ResourceUtil.getIdIdentifier(mCtx, "r2_account_register_username_et");
        }

        if (0 == mPwdId) {
            mPwdId = ResourceUtil.getIdIdentifier(mCtx, "r2_account_register_pwd_et");
        }

        if (0 == mConfirmPwdId) {
            mConfirmPwdId = ResourceUtil.getIdIdentifier(mCtx, "r2_account_register_confirm_pwd_et");
        }

        if (0 == mTermId) {
            mTermId = ResourceUtil.getIdIdentifier(mCtx, "r2_account_register_term");
        }

        if (0 == mRegisterId) {
            mRegisterId = ResourceUtil.getIdIdentifier(mCtx, "r2_account_register_btn");
        }

        // 获得各控件的引用
        mBackMrTitleView = (MrTitleView) mR2Dialog.findViewById(mTitleBackId);
        mUsernameR2EtView = (MrEditTextView) mR2Dialog.findViewById(mUsernameId);
        mPwdR2EtView = (MrEditPasswordView) mR2Dialog.findViewById(mPwdId);
        mConfirmPwdR2EtView = (MrEditPasswordView) mR2Dialog.findViewById(mConfirmPwdId);
        mMrTermView = (MrTermView) mR2Dialog.findViewById(mTermId);
        mRegisterBtn = (Button) mR2Dialog.findViewById(mRegisterId);

        // 设置监听器
        mUsernameR2EtView.setOnEtFocusChangeListener(this);
        mPwdR2EtView.setOnEtFocusChangeListener(this);
        mConfirmPwdR2EtView.setOnEtFocusChangeListener(this);
        mRegisterBtn.setOnClickListener(this);
        mBackMrTitleView.setOnBackListener(this);
        mMrTermView.setOnClickTermListener(this);

        restoreState();
    }

    @Override
    protected void initPresenter() {
        if (null == mMrAccountRegisterPresent) {
            mMrAccountRegisterPresent = new MrAccountRegisterPresent(mCtx);
        }
        mMrAccountRegisterPresent.attachView(this);
    }

    /**
     * Compares the view reference, not the id, and handles only the register button; the back
     * title and terms link report through their own listeners.
     */
    @Override
    public void onClick(View v) {
        if (mRegisterBtn == v) {
            doRegister();
        }
    }

    /**
     * Gaining focus moves the focus flag to exactly one of the three fields; losing focus clears
     * that flag and validates the field, unless saveState has run.
     */
    @Override
    public void onEtFocusChange(View v, boolean isFocused) {
        if (mUsernameR2EtView == v) {
            if (isFocused) {
                mUsernameState.setHasFocus(true);
                mPwdState.setHasFocus(false);
                mConfirmPwdState.setHasFocus(false);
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
                mConfirmPwdState.setHasFocus(false);
            } else {
                if (!isSaving) {
                    mPwdState.setHasFocus(false);
                    checkPwd();
                }
            }
        } else if (mConfirmPwdR2EtView == v) {
            if (isFocused) {
                mUsernameState.setHasFocus(false);
                mPwdState.setHasFocus(false);
                mConfirmPwdState.setHasFocus(true);
            } else {
                if (!isSaving) {
                    mConfirmPwdState.setHasFocus(false);
                    checkConfirmPwd();
                }
            }
        }
    }

    /**
     * Rejects empty text first, then text that fails RegExpUtil.matchUsername; the raw text and
     * the error key (empty when valid) are stored and the field is redrawn.
     */
    private boolean checkUsername() {
        String usernameCt = mUsernameR2EtView.getInputText();
        mUsernameState.setContent(usernameCt);
        boolean usernameValid = true;
        if (TextUtils.isEmpty(usernameCt)) {
            mUsernameState.setErrContent("r2_err_account_empty");
            usernameValid = false;
        } else if (!RegExpUtil.matchUsername(usernameCt)) {
            mUsernameState.setErrContent("r2_err_account_format");
            usernameValid = false;
        } else {
            mUsernameState.setErrContent("");
        }
        mUsernameR2EtView.display(mUsernameState);
        return usernameValid;
    }

    /**
     * Same order as checkUsername, with RegExpUtil.matchPwd as the format rule.
     */
    private boolean checkPwd() {
        String pwdCt = mPwdR2EtView.getInputText();
        mPwdState.setContent(pwdCt);
        boolean pwdValid = true;
        if (TextUtils.isEmpty(pwdCt)) {
            mPwdState.setErrContent("r2_err_password_empty");
            pwdValid = false;
        } else if (!RegExpUtil.matchPwd(pwdCt)) {
            mPwdState.setErrContent("r2_err_password_format");
            pwdValid = false;
        } else {
            mPwdState.setErrContent("");
        }
        mPwdR2EtView.display(mPwdState);
        return pwdValid;
    }

    /**
     * When the first password is empty, the confirmation is invalid with error content "none"
     * rather than the mismatch key; otherwise it must equal the first password exactly, with no
     * trimming.
     */
    private boolean checkConfirmPwd() {
        String confirmPwd = mConfirmPwdR2EtView.getInputText();
        String pwd = mPwdR2EtView.getInputText();
        mConfirmPwdState.setContent(confirmPwd);
        boolean confirmPwdValid = true;
        if (TextUtils.isEmpty(pwd)) {
            mConfirmPwdState.setErrContent("none");
            confirmPwdValid = false;
        } else if (!confirmPwd.equals(mPwdR2EtView.getInputText())) {
            mConfirmPwdState.setErrContent("r2_err_password_confirm");
            confirmPwdValid = false;
        } else {
            mConfirmPwdState.setErrContent("");
        }
        mConfirmPwdR2EtView.display(mConfirmPwdState);
        return confirmPwdValid;
    }

    /**
     * All three checks always run, so every field shows its error, and the terms box must also be
     * ticked. The username is trimmed, but the password is sent as typed in the confirmation
     * field, which checkConfirmPwd has matched against the first one.
     */
    private void doRegister() {
        MrLogger.d("R2Account doRegister() called");
        boolean isAccountValid = checkUsername();
        boolean isPwdValid = checkPwd();
        boolean isPwdConfirmValid = checkConfirmPwd();

        if (isAccountValid && isPwdValid && isPwdConfirmValid && mMrTermView.isChecked()) {
            MrLogger.d("R2Account begin to register");
            String account = mUsernameR2EtView.getInputText().trim();
            String pwd = mConfirmPwdR2EtView.getInputText();
            mMrAccountRegisterPresent.register(account, pwd);
        }
    }

    /**
     * Only the texts are copied; error keys and focus flags already live in the states.
     */
    @Override
    protected void saveState() {
        this.isSaving = true;
        mUsernameState.setContent(mUsernameR2EtView.getInputText());
        mPwdState.setContent(mPwdR2EtView.getInputText());
        mConfirmPwdState.setContent(mConfirmPwdR2EtView.getInputText());
    }

    /**
     * Nothing is prefilled here: existing states are shown again as saved, and a new layout starts
     * with focus on the username.
     */
    @Override
    protected void restoreState() {
        if (null == mUsernameState) {
            mUsernameState = new MrEditTextView.State();
            mUsernameState.setHasFocus(true);
        }

        if (null == mPwdState) {
            mPwdState = new MrEditPasswordView.State();
        }

        if (null == mConfirmPwdState) {
            mConfirmPwdState = new MrEditPasswordView.State();
        }

        mUsernameR2EtView.display(mUsernameState);
        mPwdR2EtView.display(mPwdState);
        mConfirmPwdR2EtView.display(mConfirmPwdState);
    }

    /**
     * Always cancels task 1, since this layout keeps no current-task field.
     */
    @Override
    protected void onLoadingDialogCancel() {
        mMrAccountRegisterPresent.cancelTask(1);
    }

    /**
     * Saves the typed text before the dialog switches to the terms page for "account".
     */
    @Override
    public void onClickTerm(View termTV) {
        saveState();
        mR2Dialog.displayR2Terms("account");
    }

    /**
     * Keeps the register button enabled exactly while the terms box is checked.
     */
    @Override
    public void onChecked(View termCB, boolean isChecked) {
        mRegisterBtn.setEnabled(isChecked);
    }

    /**
     * Saves first, then goes back to the phone registration page.
     */
    @Override
    public void onBack() {
        saveState();
        mR2Dialog.displayR2PhoneRegister();
    }

    /**
     * 101 marks a username format error, 103 an existing account and 105 a password format error,
     * each focusing the affected field. -3000 shows the network toast, and any other code shows
     * "code : message".
     */
    @Override
    public void onPresentError(int action, MrError e) {
        MrLogger.d("r2 account register error, error = " + e);

        int errCode = e.getCode();
        if (101 == errCode) {
            mUsernameState.setErrContent("r2_err_account_format");
            mUsernameState.setHasFocus(true);
            mUsernameR2EtView.display(mUsernameState);
        }else if (103 == errCode) {
            mUsernameState.setErrContent("r2_err_account_exist");
            mUsernameState.setHasFocus(true);
            mUsernameR2EtView.display(mUsernameState);
        }else if (105 == errCode) {
            mPwdState.setErrContent("r2_err_password_format");
            mPwdState.setHasFocus(true);
            mPwdR2EtView.display(mPwdState);
        } else if (-3000 == errCode) {
            ToastUtil.show(mCtx, "r2_err_network");
        } else if (-3001 != errCode) {
            // -3001 is ignored without any message
            ToastUtil.showRawMsg(mCtx, e.getCode() + " : " + e.getMsg());
        }

    }

    /**
     * Casts the response to ResponseLoginData without a check and passes it to the dialog's
     * success callback.
     */
    @Override
    public void onPresentSuccess(int action, ResponseData data) {
        MrLogger.d("r2 account register success");
        ResponseLoginData responseLoginData = (ResponseLoginData) data;
        // 回调通知游戏厂商注册成功
        mR2Dialog.callbackOnSuccess(responseLoginData);
    }

}
