/*
 * Binds a phone number to the current account: the user enters a phone number, a verification code
 * and, unless the field is hidden, a password, and `MrBindPresent` makes the requests. Tapping the
 * code field's button checks the phone number and asks for a code (`REQUIRE_CODE`). Success starts
 * a 30-second countdown that keeps that button disabled. The bind button checks all fields and
 * sends them as task `BIND`. The presenter reports back through `onPresentSuccess` or
 * `onPresentError` with the task id, and each field's error key and focus live in a `State` object
 * that is redisplayed after every change.
 */
package com.callaren.sdk.view.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.callaren.sdk.dialog.MrBindDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseBindData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.present.login.MrBindPresent;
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

public class MrBindLayout extends MrBaseLayout implements MrTitleView.OnCloseListener,
        MrEditTextView.OnEtClickListener, MrEditTextView.OnEtFocusChangeListener {

    /**
     * Resource ids are looked up by name once and cached here; zero means not yet resolved, so
     * repeated `initView` calls skip the lookup.
     */
    private int mLayoutId;
    private int mPhoneId;
    private int mCodeId;
    private int mPwdId;
    private int mBindTId;
    private int mSkipTId;
    /**
     * Seconds left in the code countdown; set from `start` and decremented only inside main-thread
     * callbacks.
     */
    private int current;

    private MrBindDialog mR2Dialog;

    private MrEditTextView mPhoneR2EtView;
    private MrEditTextView mCodeR2EtView;
    private MrEditPasswordView mPwdR2EtView;
    private Button mBindTbtn;
    private Button mSkipTbtn;
    private MrBindPresent mMrBindPresent;

    /**
     * Task ids sent with each presenter call and echoed back in the result callbacks, so the
     * layout knows which request finished.
     */
    public static final int REQUIRE_CODE = 31;
    public static final int BIND = 32;

    /**
     * Per-field display state (content, error key, focus), created lazily in `restoreState` and
     * updated by the checks and error handler before each `display` call.
     */
    private MrEditTextView.State mPhoneState;
    private MrEditPasswordView.State mPwdState;
    private MrEditTextView.State mCodeState;

    /**
     * Id of the most recently started request; `onLoadingDialogCancel` cancels this one.
     */
    private int currentTask;

    /**
     * Bound to the main looper so the countdown, whose `TimerTask` runs on the `Timer`'s own
     * thread, updates views on the UI thread.
     */
    private Handler mHandler;

    private int start = 30;

    public MrBindLayout(MrBindDialog r2Dialog, Activity activity) {
        super(activity);
        mR2Dialog = r2Dialog;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void initView() {
        if (mLayoutId == 0) {
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_login_after_bind_phone");
        }

        // The content view must be set before the `findViewById` calls below, which search it.
        mR2Dialog.setContentView(mLayoutId);

        if (mPhoneId == 0) {
            mPhoneId = ResourceUtil.getIdIdentifier(mCtx, "r2_bind_phone_et");
        }
        mPhoneR2EtView = (MrEditTextView) mR2Dialog.findViewById(mPhoneId);

        if (mCodeId == 0) {
            mCodeId = ResourceUtil.getIdIdentifier(mCtx, "r2_bind_code_et");
        }
        mCodeR2EtView = (MrEditTextView) mR2Dialog.findViewById(mCodeId);
        // Only the code field gets a click listener; its button leads to `requireCode` through
        // `onEtClick`.
        mCodeR2EtView.setOnEtClickListener(this);

        if (mPwdId == 0) {
            mPwdId = ResourceUtil.getIdIdentifier(mCtx, "r2_bind_pwd_et");
        }
        mPwdR2EtView = (MrEditPasswordView) mR2Dialog.findViewById(mPwdId);

        if (mBindTId == 0) {
            mBindTId = ResourceUtil.getIdIdentifier(mCtx, "mr_bind_confirm_btn");
        }
        mBindTbtn = (Button) mR2Dialog.findViewById(mBindTId);

        if (mSkipTId == 0) {
            mSkipTId = ResourceUtil.getIdIdentifier(mCtx, "mr_bind_skip_btn");
        }
        mSkipTbtn = (Button) mR2Dialog.findViewById(mSkipTId);

        mBindTbtn.setOnClickListener(this);
        mSkipTbtn.setOnClickListener(this);

        mPhoneR2EtView.setOnEtFocusChangeListener(this);
        mCodeR2EtView.setOnEtFocusChangeListener(this);
        mPwdR2EtView.setOnEtFocusChangeListener(this);

        // Must come after the view lookups because it calls `display` on each field view.
        restoreState();
    }

    @Override
    protected void initPresenter() {
        // The presenter is kept across calls; `attachView` rebinds it to this layout each time.
        if (mMrBindPresent == null) {
            mMrBindPresent = new MrBindPresent(mCtx);
        }
        mMrBindPresent.attachView(this);
    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {
        // The phone field is given focus only when its state is first created; later calls keep
        // whatever focus flags the states hold.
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
    }

    @Override
    public void onClick(View v) {
        if (mBindTbtn == v) {
            doBind();
        } else if (mSkipTbtn == v) {
            mR2Dialog.dismiss();
        }
    }

    private void doBind() {
        MrLogger.d("R2 Phone Bind called");
        // Each check runs separately, not short-circuited, so every invalid field shows its error
        // at once.
        boolean validatePhone = checkPhone();
        boolean validateCode = checkCode();
        boolean validatePwd = checkPwd();
        if (validatePhone && validateCode && validatePwd) {
            // 已填写信息正确，触发绑定事件
            MrLogger.d("R2 Phone bind begin");
            currentTask = BIND;
            // The phone number and code are trimmed but the password is not, so spaces in a
            // password are sent as typed.
            String phone = mPhoneR2EtView.getInputText().trim();
            String pwd = mPwdR2EtView.getInputText();
            String code = mCodeR2EtView.getInputText().trim();
            mMrBindPresent.doBind(phone, code, pwd);
        }
    }

    @Override
    public void onEtFocusChange(View v, boolean hasFocus) {
        // 其中一个输入框获得焦点，其余失去焦点
        if (mPhoneR2EtView == v) {
            // Gaining focus clears the others' flags; losing it validates that field at once, so
            // its error shows as soon as the user moves away.
            if (hasFocus) {
                mPhoneState.setHasFocus(true);
                mPwdState.setHasFocus(false);
                mCodeState.setHasFocus(false);
            } else {
                mPhoneState.setHasFocus(false);
                checkPhone();
            }
        } else if (mPwdR2EtView == v) {
            if (hasFocus) {
                mPhoneState.setHasFocus(false);
                mPwdState.setHasFocus(true);
                mCodeState.setHasFocus(false);
            } else {
                mPwdState.setHasFocus(false);
                checkPwd();
            }
        } else if (mCodeR2EtView == v) {
            if (hasFocus) {
                mPhoneState.setHasFocus(false);
                mPwdState.setHasFocus(false);
                mCodeState.setHasFocus(true);
            } else {
                mCodeState.setHasFocus(false);
                checkCode();
            }
        }

    }

    /**
     * 校验手机号码是否符合规则
     */
    private boolean checkPhone() {
        // Copies the input into the state, sets an error key (an empty string clears it),
        // redisplays, and returns validity. For example, empty input gives `r2_err_phone_empty`
        // and false, and input matching the phone pattern clears the error and returns true.
        boolean b = true;
        String phone = mPhoneR2EtView.getInputText();
        mPhoneState.setContent(phone);
        if (TextUtils.isEmpty(phone)) {
            mPhoneState.setErrContent("r2_err_phone_empty");
            b = false;
        } else if (RegExpUtil.matchPhonenumber(phone)) {
            mPhoneState.setErrContent("");
        } else {
            mPhoneState.setErrContent("r2_err_phone_format");
            b = false;
        }
        mPhoneR2EtView.display(mPhoneState);
        return b;
    }

    /**
     * 校验密码是否符合规则，密码框隐藏时视为通过
     */
    private boolean checkPwd() {
        boolean b = true;
        // A password field hidden by `setEditPasswordGone` counts as valid and its state is left
        // untouched, so `doBind` can proceed.
        if (View.GONE != mPwdR2EtView.getVisibility()) {
            String password = mPwdR2EtView.getInputText();
            mPwdState.setContent(password);
            if (TextUtils.isEmpty(password)) {
                mPwdState.setErrContent("r2_err_password_empty");
                b = false;
            } else if (RegExpUtil.matchPwd(password)) {
                mPwdState.setErrContent("");
            } else {
                mPwdState.setErrContent("r2_err_password_format");
                b = false;
            }
            mPwdR2EtView.display(mPwdState);
        }
        return b;
    }

    private boolean checkCode() {
        boolean b = true;
        String code = mCodeR2EtView.getInputText();
        mCodeState.setContent(code);
        // The only check is that the code is not empty; no length or format rule is applied here.
        if (!"".equals(code)) {
            mCodeState.setErrContent("");
        } else {
            mCodeState.setErrContent("r2_err_code_empty");
            b = false;
        }
        mCodeR2EtView.display(mCodeState);
        return b;
    }

    @Override
    protected void onLoadingDialogCancel() {
        // Cancels whichever of `REQUIRE_CODE` or `BIND` was started last.
        mMrBindPresent.cancelTask(currentTask);
    }


    @Override
    public void onPresentError(int taskId, MrError error) {
        // Known codes put an error key under the matching field and move focus there. For example,
        // 1001 shows `r2_err_code` under the code field. -3000 shows a network toast, -3001 is
        // dropped silently, and any other code is toasted raw as "code : message".
        MrLogger.d("phone bind error, error = " + error);
        int code = error.getCode();
        if (102 == code) {
            mPhoneState.setErrContent("r2_err_phone_format");
            mPhoneState.setHasFocus(true);
            mPhoneR2EtView.display(mPhoneState);
        } else if (103 == code) {
            mPhoneState.setErrContent("r2_err_account_exist");
            mPhoneState.setHasFocus(true);
            mPhoneR2EtView.display(mPhoneState);
        } else if (113 == code) {
            mPhoneState.setErrContent("r2_err_current_phone_already_bound");
            mPhoneState.setHasFocus(true);
            mPhoneR2EtView.display(mPhoneState);
        } else if (121 == code) {
            mPhoneState.setErrContent("r2_err_code_send_multi");
            mPhoneState.setHasFocus(true);
            mPhoneR2EtView.display(mPhoneState);
        } else if (105 == code) {
            mPwdState.setErrContent("r2_err_password_format");
            mPwdState.setHasFocus(true);
            mPwdR2EtView.display(mPwdState);
        } else if (1001 == code) {
            mCodeState.setErrContent("r2_err_code");
            mCodeState.setHasFocus(true);
            mCodeR2EtView.display(mCodeState);
        } else if (-3000 == code) {
            ToastUtil.show(mCtx, "r2_err_network");
        } else if (-3001 == code) {
            // IGNORE
        } else {
            ToastUtil.showRawMsg(mCtx, error.getCode() + " : " + error.getMsg());
        }
    }

    @Override
    public void onPresentSuccess(int taskId, ResponseData response) {
        MrLogger.d("R2 BIND PHONE PRESENT SUCCESS");
        if (REQUIRE_CODE == taskId) {
            MrLogger.d("require code success");
            mCodeState.setHasFocus(true);
            // Every successful code request starts a new `Timer` that resets `current` to 30.
            startCountDownTask();
        } else if (BIND == taskId) {
            MrLogger.d("bind phone success");
            ToastUtil.show(mCtx, "r2_bind_success");
            // The response is cast to `ResponseBindData`, so the presenter must return that type
            // for `BIND`.
            mR2Dialog.callbackOnSuccess((ResponseBindData) response);
        }
    }

    @Override
    public void onClose() {
        mR2Dialog.callbackOnCancel();
    }

    @Override
    public void onEtClick(View v) {
        // Clicks on other fields are ignored.
        if (mCodeR2EtView == v) {
            requireCode();
        }
    }

    private void requireCode() {
        MrLogger.d("require code");
        // 发送验证码
        boolean p = checkPhone();
        // An invalid phone number shows its error and sends no request.
        if (p) {
            String phone = mPhoneR2EtView.getInputText().trim();
            // 获取验证码
            MrLogger.d("begin to require code");
            currentTask = REQUIRE_CODE;
            mMrBindPresent.doRequireCode(phone);
        }
    }

    private void startCountDownTask() {
        // The tick fires immediately and then every 1000 ms. With `start` at 30, the button reads
        // "30s" down to "1s", and the 31st tick sees zero, cancels the timer, re-enables the
        // button and restores its label.
        final Timer timer = new Timer();
        current = start;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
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

    /**
     * Once hidden, the password field is skipped by `checkPwd`.
     */
    public void setEditPasswordGone() {
        mPwdR2EtView.setVisibility(View.GONE);
    }
}
