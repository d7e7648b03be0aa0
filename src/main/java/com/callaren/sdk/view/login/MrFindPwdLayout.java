/*
 * Drives the reset-password screen inside the login dialog. It binds a phone field, a code field
 * with a get-code button, a new-password field and a reset button, and sends requests through a
 * presenter that answers through onPresentSuccess or onPresentError. Field text, error keys and
 * focus live in three State objects that outlive the views, so they survive leaving and
 * re-entering the screen; each validation writes into them and then redisplays the field. A
 * successful code request starts a 30-second countdown on the get-code button, and a successful
 * reset returns to the login view with the phone filled in.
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
import com.callaren.sdk.present.login.MrFindPwdPresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.RegExpUtil;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseLayout;
import com.callaren.sdk.widget.MrEditPasswordView;
import com.callaren.sdk.widget.MrEditTextView;
import com.callaren.sdk.widget.MrTitleView;

import java.util.Timer;
import java.util.TimerTask;

public class MrFindPwdLayout extends MrBaseLayout implements MrTitleView.OnBackListener, MrEditTextView.OnEtClickListener, MrEditTextView.OnEtFocusChangeListener {
    /**
     * Task ids stored in currentTask and echoed back as taskId in the success callback, where they
     * choose between starting the countdown and leaving the screen.
     */
    public static final int REQUIRE_CODE = 11;
    public static final int FIND_PWD = 12;

    private MrLoginDialog              mR2Dialog;
    /**
     * Resource ids are resolved by name once and cached; 0 means not yet looked up, so running
     * initView again skips the lookups.
     */
    private int                        mLayoutId;
    private int                        mTitleBackId;
    private MrTitleView                mBackMrTitleView;
    private int                        mPhoneId;
    private MrEditTextView             mPhoneR2EtView;
    /**
     * The State objects are created lazily in restoreState and kept across displays, so typed
     * text, error keys and focus outlive the views that show them.
     */
    private MrEditTextView.State        mPhoneState;
    private int                        mCodeId;
    private MrEditTextView             mCodeR2EtView;
    private MrEditTextView.State        mCodeState;
    private int                        mPwdId;
    private MrEditPasswordView         mPwdR2EtView;
    private MrEditPasswordView.State    mPwdState;
    private int                        mResetPwdId;
    private Button                     mResetPwdBtn;

    private MrFindPwdPresent           mMrFindPwdPresent;
    /**
     * Set just before each presenter call, so it names the most recent request;
     * onLoadingDialogCancel passes it to cancelTask.
     */
    private int                        currentTask;

    /**
     * Length of the code countdown in seconds; current holds the seconds left and stays above 0
     * while the get-code button must stay disabled.
     */
    private int                        start = 30;
    private int                        current;
    /**
     * Bound to the main looper so that timer ticks, which fire on the Timer's own thread, touch
     * the views only on the UI thread.
     */
    private Handler                     mHandler = new Handler(Looper.getMainLooper());
    /**
     * True from saveState until the next initView; while set, losing focus skips validation, so
     * the focus changes of leaving the screen don't flag fields with errors.
     */
    private boolean                    isSaving;

    public MrFindPwdLayout(MrLoginDialog dialog, Activity act) {
        super(act);
        mR2Dialog = dialog;
    }

    @Override
    protected void initView() {
        MrLogger.d("findpwdLayout begin");
        isSaving = false;
        if (mLayoutId == 0) {
            MrLogger.d("findpwdLayout called");
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_find_pwd");
        }

        // The content view must be set before any findViewById on the dialog, or the lookups below
        // would find nothing.
        mR2Dialog.setContentView(mLayoutId);
        if (mTitleBackId == 0) {
            mTitleBackId = ResourceUtil.getIdIdentifier(mCtx, "r2_pwd_title_back_img");
        }
        if (mPhoneId == 0) {
            mPhoneId = ResourceUtil.getIdIdentifier(mCtx, "r2_pwd_phone_et");
        }
        if (mCodeId == 0) {
            mCodeId = ResourceUtil.getIdIdentifier(mCtx, "r2_pwd_code_et");
        }
        if (mPwdId == 0) {
            mPwdId = ResourceUtil.getIdIdentifier(mCtx, "r2_pwd_resetpwd_et");
        }
        if (mResetPwdId == 0) {
            mResetPwdId = ResourceUtil.getIdIdentifier(mCtx, "r2_pwd_reset_btn");
        }
        mBackMrTitleView = (MrTitleView) mR2Dialog.findViewById(mTitleBackId);
        mPhoneR2EtView = (MrEditTextView) mR2Dialog.findViewById(mPhoneId);
        mCodeR2EtView = (MrEditTextView) mR2Dialog.findViewById(mCodeId);
        mPwdR2EtView = (MrEditPasswordView) mR2Dialog.findViewById(mPwdId);
        mResetPwdBtn = (Button) mR2Dialog.findViewById(mResetPwdId);

        mBackMrTitleView.setOnBackListener(this);

        // Clicks on the code field's button reach onEtClick, the reset button uses this layout as
        // a plain click listener handled in onClick, and all three fields report focus to
        // onEtFocusChange.
        mCodeR2EtView.setOnEtClickListener(this);

        mResetPwdBtn.setOnClickListener(this);

        mPhoneR2EtView.setOnEtFocusChangeListener(this);
        mCodeR2EtView.setOnEtFocusChangeListener(this);
        mPwdR2EtView.setOnEtFocusChangeListener(this);

        // Runs last because it needs the views found above; on first display it also creates the
        // State objects.
        restoreState();
    }

    @Override
    protected void initPresenter() {
        // The presenter is reused across inits but reattached each time, because onBack detaches
        // it.
        if (mMrFindPwdPresent == null) {
            mMrFindPwdPresent = new MrFindPwdPresent(mCtx);
        }
        mMrFindPwdPresent.attachView(this);
    }

    @Override
    public void onClick(View v) {
        if (mResetPwdBtn == v) {
            findPwd();
        }
    }

    private void findPwd() {
        MrLogger.d("findPwd() is called");
        // All three checks run before the test instead of being short-circuited, so every invalid
        // field shows its error at once.
        boolean validatePhone = checkPhone();
        boolean validateCode = checkCode();
        boolean validatePwd = checkPwd();

        if (validatePhone && validateCode && validatePwd) {
            MrLogger.d("begin to find pwd");
            currentTask = FIND_PWD;

            // Phone and code are trimmed, but the password is sent exactly as typed, spaces
            // included.
            String phone = mPhoneR2EtView.getInputText().trim();
            String code = mCodeR2EtView.getInputText().trim();
            String pwd = mPwdR2EtView.getInputText();

            mMrFindPwdPresent.doFindPwd(phone, code, pwd);
        }
    }


    @Override
    protected void saveState() {
        // Copies the raw text into the states; error keys and focus stay as the last validation or
        // focus change left them.
        isSaving = true;
        mPhoneState.setContent(mPhoneR2EtView.getInputText());
        mPwdState.setContent(mPwdR2EtView.getInputText());
        mCodeState.setContent(mCodeR2EtView.getInputText());
    }

    @Override
    protected void restoreState() {
        // Only a newly created phone state starts focused; later displays reuse whatever focus was
        // saved.
        if (mPhoneState == null) {
            mPhoneState = new MrEditTextView.State();
            mPhoneState.setHasFocus(true);
        }

        if (mPwdState == null) {
            mPwdState = new MrEditPasswordView.State();
        }

        if (mCodeState == null) {
            mCodeState = new MrEditTextView.State();
        }

        mPhoneR2EtView.display(mPhoneState);
        mPwdR2EtView.display(mPwdState);
        mCodeR2EtView.display(mCodeState);

        // countdown still running: keep the get-code button disabled
        if (current > 0) {
            mCodeR2EtView.setBtnText(current + "s");
            mCodeR2EtView.setBtnEnabled(false);
        }
    }

    @Override
    public void onEtFocusChange(View v, boolean hasFocus) {
        // Gaining focus marks this field as the only focused one across the three states; losing
        // it, unless saving, validates the field, which stores its text and error and redisplays
        // it.
        if (mPhoneR2EtView == v) {
            if (hasFocus) {
                mPhoneState.setHasFocus(true);

                mPwdState.setHasFocus(false);
                mCodeState.setHasFocus(false);
            } else if (!isSaving) {
                mPhoneState.setHasFocus(false);

                checkPhone();
            }
        } else if (mPwdR2EtView == v) {
            if (hasFocus) {
                mPhoneState.setHasFocus(false);

                mPwdState.setHasFocus(true);
                mCodeState.setHasFocus(false);
            } else if (!isSaving) {
                mPwdState.setHasFocus(false);

                checkPwd();
            }
        } else if (mCodeR2EtView == v) {
            if (hasFocus) {
                mPhoneState.setHasFocus(false);
                mPwdState.setHasFocus(false);

                mCodeState.setHasFocus(true);
            } else if (!isSaving) {
                mCodeState.setHasFocus(false);

                checkCode();
            }
        }
    }

    private boolean checkPhone() {
        boolean ok = false;
        String phone = mPhoneR2EtView.getInputText();
        mPhoneState.setContent(phone);

        // TextUtils.isEmpty treats null and "" alike as empty; other text goes to the phone
        // pattern. Error contents are resource-name keys, and "" clears the error.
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

    private boolean checkPwd() {
        boolean ok = false;
        String pwd = mPwdR2EtView.getInputText();
        mPwdState.setContent(pwd);

        // Same three outcomes as checkPhone: empty key, cleared error, or format key, with the
        // password pattern deciding.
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

    private boolean checkCode() {
        boolean ok = false;
        String code = mCodeR2EtView.getInputText();
        mCodeState.setContent(code);

        // Only an empty string fails; any other code passes here and is judged by the server,
        // which onPresentError handles as code 1001.
        if ("".equals(code)) {
            mCodeState.setErrContent("r2_err_code_empty");
        } else {
            mCodeState.setErrContent("");
            ok = true;
        }

        mCodeR2EtView.display(mCodeState);
        return ok;
    }

    @Override
    protected void onLoadingDialogCancel() {
        mMrFindPwdPresent.cancelTask(currentTask);
    }

    private void startCountDownTask() {
        // A new Timer per request; it fires at once and then every 1000 ms.
        final Timer timer = new Timer();
        current = start;
        timer.schedule(new TimerTask() {
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        // With start 30, the ticks show 30s, 29s down to 1s, and the 31st tick,
                        // about 30 s after the request, finds 0, cancels the timer and restores
                        // the get-code label. current changes only on the main thread, where
                        // restoreState also reads it.
                        if (current == 0) {
                            timer.cancel();
                            mCodeR2EtView.setBtnEnabled(true);
                            mCodeR2EtView.setBtnText(mCtx.getResources().getString(ResourceUtil.getStringIdentifer(mCtx, "r2_register_getcode")));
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
        // Only the phone is validated before asking for a code; the code and password fields are
        // not checked.
        if (checkPhone()) {
            MrLogger.d("begin to require code");

            String phone = mPhoneR2EtView.getInputText().trim();

            currentTask = REQUIRE_CODE;
            mMrFindPwdPresent.doRequireCode(phone);
        }
    }

    @Override
    public void onBack() {
        // State is saved before detaching so that coming back restores what was typed; the login
        // view opens with an empty prefill.
        saveState();
        mMrFindPwdPresent.detachView(this);
        mR2Dialog.displayR2Login("");
    }

    @Override
    public void onPresentError(int taskId, MrError err) {
        MrLogger.d("find pwd error, error = " + err);

        // Each listed server code puts an error key on the matching field and gives it focus so
        // the error is seen; -3000 shows a network toast, and unlisted codes show the raw code and
        // message.
        int errCode = err.getCode();
        if (102 == errCode) {
            mPhoneState.setErrContent("r2_err_phone_format");
            mPhoneState.setHasFocus(true);

            mPhoneR2EtView.display(mPhoneState);
        } else if (114 == errCode) {
            mPhoneState.setErrContent("r2_err_phone_no_exist");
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

        } else {
            ToastUtil.showRawMsg(mCtx, err.getCode() + " : " + err.getMsg());
        }
    }

    @Override
    public void onPresentSuccess(int taskId, ResponseData rspData) {
        MrLogger.d("FIND PWD PRESENT SUCCESS");
        // A code request success focuses the code field and starts the countdown; a reset success
        // shows a toast and opens the login view with the trimmed phone prefilled.
        if (REQUIRE_CODE == taskId) {
            MrLogger.d("require code success");

            mCodeState.setHasFocus(true);
            startCountDownTask();
        } else if (FIND_PWD == taskId) {
            MrLogger.d("find pwd success");
            ToastUtil.showRawMsg(mCtx, "成功找回密码");
            mR2Dialog.displayR2Login(mPhoneR2EtView.getInputText().trim());
        }
    }
}
