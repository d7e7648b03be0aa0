/*
 * Phone-number registration screen drawn into the login dialog. initView sets the content, wires
 * the listeners and calls restoreState, which redraws the State objects held in this layout's
 * fields. Those fields keep the typed text, errors and focus while the dialog shows another
 * screen. Field checks run on focus loss and on submit. Requests go through
 * MrPhoneRegisterPresent, whose results come back to onPresentError and onPresentSuccess keyed by
 * task id. A 30-second countdown locks the get-code button after a code is sent.
 */
package com.callaren.sdk.view.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.callaren.sdk.dialog.MrLoginDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.present.login.MrPhoneRegisterPresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.RegExpUtil;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseLayout;
import com.callaren.sdk.widget.MrEditPasswordView;
import com.callaren.sdk.widget.MrEditTextView;
import com.callaren.sdk.widget.MrTermView;
import com.callaren.sdk.widget.MrTitleView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机号注册：手机号、短信验证码、密码，勾选条款后注册；也可转到账号注册。
 */
public class MrPhoneRegisterLayout extends MrBaseLayout implements MrTitleView.OnBackListener,
        MrEditTextView.OnEtClickListener, MrEditTextView.OnEtFocusChangeListener, MrTermView.OnClickTermListener {
    // task ids reported by MrPhoneRegisterPresent
    public static final int REQUIRE_CODE = 21;
    /**
     * Sent as taskId to onPresentSuccess and onPresentError, and passed to cancelTask when the
     * loading dialog is cancelled.
     */
    public static final int REGISTER = 22;

    private MrLoginDialog mR2Dialog;

    private int mLayoutId;
    private int mTitleBackId;
    private int mPhoneId;
    private int mCodeId;
    private int mPwdId;
    private int mTermId;
    private int mRegisterId;
    private int mOtherWaysId;

    private MrTitleView mBackMrTitleView;
    private MrEditTextView mPhoneR2EtView;
    private MrEditTextView mCodeR2EtView;
    private MrEditPasswordView mPwdR2EtView;
    private MrTermView mMrTermView;
    private Button mRegisterBtn;
    private Button mOtherWaysBtn;

    private MrEditTextView.State mPhoneState;
    private MrEditTextView.State mCodeState;
    private MrEditPasswordView.State mPwdState;

    private MrPhoneRegisterPresent mMrPhoneRegisterPresent;
    /**
     * The last task started, REQUIRE_CODE or REGISTER, and the one onLoadingDialogCancel cancels.
     * It is 0 before any request.
     */
    private int currentTask;

    /**
     * Length of the countdown in seconds.
     */
    private int start = 30;
    /**
     * Seconds left on the countdown; 0 means no countdown is running, and restoreState relies on
     * that.
     */
    private int current;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by saveState and cleared only at the start of initView, so focus losses while leaving
     * the screen skip validation.
     */
    private boolean isSaving;

    public MrPhoneRegisterLayout(MrLoginDialog dialog, Activity act) {
        super(act);
        mR2Dialog = dialog;
    }

    @Override
    protected void initView() {
        MrLogger.d("PhoneRegisterLayout begin");
        // Cleared first, so focus changes on the new content are validated again.
        isSaving = false;
        if (mLayoutId == 0) {
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_phone_register");
        }

        mR2Dialog.setContentView(mLayoutId);

        if (mTitleBackId == 0) {
            mTitleBackId = ResourceUtil.getIdIdentifier(mCtx, "r2_phone_register_title_back_img");
        }
        if (mPhoneId == 0) {
            mPhoneId = ResourceUtil.getIdIdentifier(mCtx, "r2_phone_register_phone_et");
        }
        if (mCodeId == 0) {
            mCodeId = ResourceUtil.getIdIdentifier(mCtx, "r2_phone_register_code_et");
        }
        if (mPwdId == 0) {
            mPwdId = ResourceUtil.getIdIdentifier(mCtx, "r2_phone_register_pwd_et");
        }
        if (mTermId == 0) {
            mTermId = ResourceUtil.getIdIdentifier(mCtx, "r2_phone_register_term");
        }
        if (mRegisterId == 0) {
            mRegisterId = ResourceUtil.getIdIdentifier(mCtx, "r2_phone_register_btn");
        }
        if (mOtherWaysId == 0) {
            mOtherWaysId = ResourceUtil.getIdIdentifier(mCtx, "r2_phone_register_other_ways_btn");
        }
        // setContentView replaced the dialog's content, so the views are fetched again each time.
        mBackMrTitleView = (MrTitleView) mR2Dialog.findViewById(mTitleBackId);
        mPhoneR2EtView = (MrEditTextView) mR2Dialog.findViewById(mPhoneId);
        mCodeR2EtView = (MrEditTextView) mR2Dialog.findViewById(mCodeId);
        mPwdR2EtView = (MrEditPasswordView) mR2Dialog.findViewById(mPwdId);
        mMrTermView = (MrTermView) mR2Dialog.findViewById(mTermId);
        mRegisterBtn = (Button) mR2Dialog.findViewById(mRegisterId);
        mOtherWaysBtn = (Button) mR2Dialog.findViewById(mOtherWaysId);

        mBackMrTitleView.setOnBackListener(this);
        mCodeR2EtView.setOnEtClickListener(this);
        mMrTermView.setOnClickTermListener(this);
        mRegisterBtn.setOnClickListener(this);
        mOtherWaysBtn.setOnClickListener(this);

        // Every field reports focus changes, so the focused field is recorded in its State and a
        // field losing focus is validated.
        mPhoneR2EtView.setOnEtFocusChangeListener(this);
        mCodeR2EtView.setOnEtFocusChangeListener(this);
        mPwdR2EtView.setOnEtFocusChangeListener(this);

        // a new content view starts with the term box checked
        mRegisterBtn.setEnabled(mMrTermView.isChecked());

        // Must run after the views are fetched, since it draws the saved states into them.
        restoreState();
    }

    @Override
    protected void initPresenter() {
        // The presenter is created once per layout object and reattached on every initPresenter.
        if (mMrPhoneRegisterPresent == null) {
            mMrPhoneRegisterPresent = new MrPhoneRegisterPresent(mCtx);
        }
        mMrPhoneRegisterPresent.attachView(this);
    }

    @Override
    public void onClick(View v) {
        // Compared by identity against the current buttons, which initView refetches.
        if (mRegisterBtn == v) {
            doRegister();
        } else if (mOtherWaysBtn == v) {
            // The text is saved before the switch, so that restoreState on this object later shows
            // what was typed.
            saveState();
            mMrPhoneRegisterPresent.detachView(this);
            mR2Dialog.displayR2AccountRegister();
        }
    }

    private void doRegister() {
        MrLogger.d("phone register called");
        // Every check runs, so each invalid field shows its error at once.
        boolean validatePhone = checkPhone();
        boolean validateCode = checkCode();
        boolean validatePwd = checkPwd();

        // The term box is checked without a message. Its state also drives the register button
        // through onChecked.
        if (validatePhone && validateCode && validatePwd && mMrTermView.isChecked()) {
            MrLogger.d("begin to register by phone");
            currentTask = REGISTER;

            // Phone and code are trimmed, so a code typed as " 1234 " is sent as "1234". The
            // password is sent exactly as typed.
            String phone = mPhoneR2EtView.getInputText().trim();
            String code = mCodeR2EtView.getInputText().trim();
            String pwd = mPwdR2EtView.getInputText();

            // The presenter's argument order is phone, password, code.
            mMrPhoneRegisterPresent.doRegsiter(phone, pwd, code);
        }
    }

    @Override
    protected void saveState() {
        // While saving, the focus losses caused by leaving this screen run no checks.
        isSaving = true;
        // Only the text is copied. Focus flags were already kept up to date by onEtFocusChange.
        mPhoneState.setContent(mPhoneR2EtView.getInputText());
        mCodeState.setContent(mCodeR2EtView.getInputText());
        mPwdState.setContent(mPwdR2EtView.getInputText());
    }

    @Override
    protected void restoreState() {
        // States are created on the first restoreState; only the phone field starts with focus.
        if (mPhoneState == null) {
            mPhoneState = new MrEditTextView.State();
            mPhoneState.setHasFocus(true);
        }
        if (mCodeState == null) {
            mCodeState = new MrEditTextView.State();
        }
        if (mPwdState == null) {
            mPwdState = new MrEditPasswordView.State();
        }

        mPhoneR2EtView.display(mPhoneState);
        mCodeR2EtView.display(mCodeState);
        mPwdR2EtView.display(mPwdState);

        // countdown still running: keep the get-code button disabled
        if (current > 0) {
            mCodeR2EtView.setBtnText(current + "s");
            mCodeR2EtView.setBtnEnabled(false);
        }
    }

    @Override
    public void onEtFocusChange(View v, boolean hasFocus) {
        if (mPhoneR2EtView == v) {
            if (hasFocus) {
                mPhoneState.setHasFocus(true);
                mCodeState.setHasFocus(false);
                mPwdState.setHasFocus(false);
            } else if (!isSaving) {
                mPhoneState.setHasFocus(false);
                checkPhone();
            }
        } else if (mCodeR2EtView == v) {
            if (hasFocus) {
                mPhoneState.setHasFocus(false);
                mCodeState.setHasFocus(true);
                mPwdState.setHasFocus(false);
            } else if (!isSaving) {
                mCodeState.setHasFocus(false);
                checkCode();
            }
        } else if (mPwdR2EtView == v) {
            if (hasFocus) {
                mPhoneState.setHasFocus(false);
                mCodeState.setHasFocus(false);
                mPwdState.setHasFocus(true);
            } else if (!isSaving) {
                mPwdState.setHasFocus(false);
                checkPwd();
            }
        }
    }

    /**
     * Stores the text and the error key in mPhoneState and redraws the field. Example:
     * "13812345678" clears the error, "12812345678" sets r2_err_phone_format, and "" sets
     * r2_err_phone_empty.
     */
    private boolean checkPhone() {
        boolean ok = false;
        String phone = mPhoneR2EtView.getInputText();
        mPhoneState.setContent(phone);

        if (TextUtils.isEmpty(phone)) {
            mPhoneState.setErrContent("r2_err_phone_empty");
        } else if (RegExpUtil.matchPhonenumber(phone)) {
            mPhoneState.setErrContent("");
            ok = true;
        } else {
            mPhoneState.setErrContent("r2_err_phone_format");
        }

        mPhoneR2EtView.display(mPhoneState);
        return ok;
    }

    private boolean checkCode() {
        boolean ok = false;
        String code = mCodeR2EtView.getInputText();
        mCodeState.setContent(code);

        // Only emptiness is checked here; whether the code is right is decided by the server,
        // which reports 1001.
        if ("".equals(code)) {
            mCodeState.setErrContent("r2_err_code_empty");
        } else {
            mCodeState.setErrContent("");
            ok = true;
        }

        mCodeR2EtView.display(mCodeState);
        return ok;
    }

    /**
     * Example: "abc12" is too short and "abc 123" contains a space; both set
     * r2_err_password_format.
     */
    private boolean checkPwd() {
        boolean ok = false;
        String pwd = mPwdR2EtView.getInputText();
        mPwdState.setContent(pwd);

        if (TextUtils.isEmpty(pwd)) {
            mPwdState.setErrContent("r2_err_password_empty");
        } else if (RegExpUtil.matchPwd(pwd)) {
            mPwdState.setErrContent("");
            ok = true;
        } else {
            mPwdState.setErrContent("r2_err_password_format");
        }

        mPwdR2EtView.display(mPwdState);
        return ok;
    }

    @Override
    protected void onLoadingDialogCancel() {
        // Cancels the last started task, so cancelling during a register never cancels an earlier
        // code request.
        mMrPhoneRegisterPresent.cancelTask(currentTask);
    }

    /**
     * 30 s countdown on the get-code button; the Timer thread posts every tick to the main looper.
     */
    private void startCountDownTask() {
        // A new Timer is created per countdown and cancels itself when it finishes. With start 30,
        // the first tick at 0 ms shows "30s". The 30th tick shows "1s", and the tick at 30 s finds
        // current 0, cancels the timer and restores the button label.
        final Timer timer = new Timer();
        current = start;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable reads the mCodeR2EtView field at each tick, so after
                        // initView refetches the views it updates the current button.
                        if (current == 0) {
                            timer.cancel();
                            mCodeR2EtView.setBtnEnabled(true);
                            mCodeR2EtView.setBtnText(mCtx.getResources().getString(
                                    ResourceUtil.getStringIdentifer(mCtx, "r2_register_getcode")));
                        } else {
                            mCodeR2EtView.setBtnEnabled(false);
                            mCodeR2EtView.setBtnText(current + "s");
                            current--;
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public void onEtClick(View v) {
        if (mCodeR2EtView == v) {
            requireCode();
        }
    }

    private void requireCode() {
        MrLogger.d("require code");
        // checkPhone also shows the phone error, so a bad number gets feedback instead of a
        // request.
        if (checkPhone()) {
            MrLogger.d("begin to require code");
            String phone = mPhoneR2EtView.getInputText().trim();
            currentTask = REQUIRE_CODE;
            mMrPhoneRegisterPresent.doRequireCode(phone);
        }
    }

    @Override
    public void onBack() {
        // The state is saved and the presenter detached before the dialog switches to the login
        // screen.
        saveState();
        mMrPhoneRegisterPresent.detachView(this);
        mR2Dialog.displayR2Login("");
    }

    @Override
    public void onClickTerm(View v) {
        // Saved so that coming back from the terms screen can restore the fields.
        saveState();
        mR2Dialog.displayR2Terms("phone");
    }

    @Override
    public void onChecked(View v, boolean isChecked) {
        // The register button is enabled exactly while the term box is checked.
        mRegisterBtn.setEnabled(isChecked);
    }

    @Override
    public void onPresentError(int taskId, MrError err) {
        MrLogger.d("phone register error, error = " + err);

        // Server errors go to the field they concern, which takes the focus. -3000 shows the
        // network toast, -3001 (cancelled) shows nothing, anything else is shown raw.
        int errCode = err.getCode();
        // 121 is shown under the phone field rather than the code field, and 103 and 104 both show
        // r2_err_phone_exist.
        if (102 == errCode) {
            mPhoneState.setErrContent("r2_err_phone_format");
            mPhoneState.setHasFocus(true);
            mPhoneR2EtView.display(mPhoneState);
        } else if (103 == errCode || 104 == errCode) {
            mPhoneState.setErrContent("r2_err_phone_exist");
            mPhoneState.setHasFocus(true);
            mPhoneR2EtView.display(mPhoneState);
        } else if (121 == errCode) {
            mPhoneState.setErrContent("r2_err_code_send_multi");
            mPhoneState.setHasFocus(true);
            mPhoneR2EtView.display(mPhoneState);
        } else if (105 == errCode) {
            mPwdState.setErrContent("r2_err_password_format");
            mPwdState.setHasFocus(true);
            mPwdR2EtView.display(mPwdState);
        } else if (1001 == errCode) {
            mCodeState.setErrContent("r2_err_code");
            mCodeState.setHasFocus(true);
            mCodeR2EtView.display(mCodeState);
        } else if (-3000 == errCode) {
            ToastUtil.show(mCtx, "r2_err_network");
        } else if (-3001 == errCode) {
            // IGNORE
        } else {
            // Unmapped errors are shown as "<code> : <msg>".
            ToastUtil.showRawMsg(mCtx, err.getCode() + " : " + err.getMsg());
        }
    }

    @Override
    public void onPresentSuccess(int taskId, ResponseData rspData) {
        // After a code is sent, the code field is marked focused for the next restore and the
        // resend countdown starts.
        if (REQUIRE_CODE == taskId) {
            MrLogger.d("require code success");
            mCodeState.setHasFocus(true);
            startCountDownTask();
        } else if (REGISTER == taskId) {
            MrLogger.d("phone register success");
            // the presenter has already saved the account; tell the game about the login
            mR2Dialog.callbackOnSuccess((ResponseLoginData) rspData);
        }
    }
}
