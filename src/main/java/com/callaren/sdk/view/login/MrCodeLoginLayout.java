/*
 * Logs in with a phone number and SMS code inside the login dialog, using `MrLoginPresent` and
 * task ids defined on `MrLoginLayout`. Tapping the code field's button checks the phone number and
 * requests a code. Success starts a 30-second countdown on that button. The login button validates
 * both fields and, only if the terms box is checked, calls `freeLogin`. Opening the terms page
 * first saves the typed text and sets `isSaving`, so focus loss during the switch does not trigger
 * validation, and `restoreState` later redisplays the fields and any remaining countdown.
 */
package com.callaren.sdk.view.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.callaren.sdk.dialog.MrLoginDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.present.login.MrLoginPresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.RegExpUtil;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseLayout;
import com.callaren.sdk.widget.MrEditTextView;
import com.callaren.sdk.widget.MrTermView;

import java.util.Timer;
import java.util.TimerTask;

public class MrCodeLoginLayout extends MrBaseLayout implements MrEditTextView.OnEtClickListener,
        MrEditTextView.OnEtFocusChangeListener, MrTermView.OnClickTermListener {

    private int mLayoutId;
    private int mBackId;
    private int mPhoneId;
    private int mCodeId;
    private int mLoginBtnId;
    private int mTermId;
    private int current;

    private MrLoginDialog mrLoginDialog;

    private MrEditTextView mPhoneR2EtView;
    private MrEditTextView mCodeR2EtView;
    private Button mLoginBtn;
    private ImageView mBackImage;
    private MrLoginPresent mMrLoginPresent;
    private MrTermView mMrTermView;

    private MrEditTextView.State mPhoneState;
    private MrEditTextView.State mCodeState;

    private int currentTask;

    private boolean isSaving;

    private Handler mHandler;

    private int start = 30;

    /**
     * Text handed to `displayR2Login` when the back image is tapped: the stored phone number if
     * there is one, otherwise the stored username.
     */
    private String populatedUsername;

    public MrCodeLoginLayout(MrLoginDialog r2Dialog, Activity activity) {
        super(activity);
        mrLoginDialog = r2Dialog;
        mHandler = new Handler(Looper.getMainLooper());
        String phone = SharedPreferenceUtil.getPhone(activity);
        if (TextUtils.isEmpty(phone)) {
            populatedUsername = SharedPreferenceUtil.getUsername(activity.getApplicationContext());
        } else {
            populatedUsername = phone;
        }
    }

    @Override
    protected void initView() {
        MrLogger.d("CodeLoginLayout begin init");
        MrLogger.d("current thread = " + Thread.currentThread().getId());
        // Reset on every `initView`, so focus-loss validation resumes after returning from the
        // terms page.
        isSaving = false;
        if (mLayoutId == 0) {
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_code_login_layout");
        }

        // The content view must be set before the `findViewById` calls below.
        mrLoginDialog.setContentView(mLayoutId);

        if (mBackId == 0) {
            mBackId = ResourceUtil.getIdIdentifier(mCtx, "r2_title_back_img");
        }

        if (mPhoneId == 0) {
            mPhoneId = ResourceUtil.getIdIdentifier(mCtx, "r2_phone_login_phone_et");
        }

        if (mCodeId == 0) {
            mCodeId = ResourceUtil.getIdIdentifier(mCtx, "r2_phone_login_code_et");
        }

        if (mTermId == 0) {
            mTermId = ResourceUtil.getIdIdentifier(mCtx, "r2_code_login_term");
        }

        if (mLoginBtnId == 0) {
            mLoginBtnId = ResourceUtil.getIdIdentifier(mCtx, "r2_code_login_btn");
        }
        mBackImage = (ImageView) mrLoginDialog.findViewById(mBackId);
        mPhoneR2EtView = (MrEditTextView) mrLoginDialog.findViewById(mPhoneId);
        mCodeR2EtView = (MrEditTextView) mrLoginDialog.findViewById(mCodeId);
        mMrTermView = (MrTermView) mrLoginDialog.findViewById(mTermId);
        mLoginBtn = (Button) mrLoginDialog.findViewById(mLoginBtnId);

        mCodeR2EtView.setOnEtClickListener(this);
        // The term view reports link taps through `onClickTerm` and checkbox changes through
        // `onChecked`.
        mMrTermView.setOnClickTermListener(this);

        mBackImage.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);

        mPhoneR2EtView.setOnEtFocusChangeListener(this);
        mCodeR2EtView.setOnEtFocusChangeListener(this);

        restoreState();
    }

    @Override
    protected void initPresenter() {
        if (mMrLoginPresent == null) {
            mMrLoginPresent = new MrLoginPresent(mCtx);
        }
        mMrLoginPresent.attachView(this);
    }

    @Override
    protected void saveState() {
        // While this flag is set, `onEtFocusChange` skips validation. The states capture the typed
        // text so `restoreState` can put it back.
        isSaving = true;
        mPhoneState.setContent(mPhoneR2EtView.getInputText());
        mCodeState.setContent(mCodeR2EtView.getInputText());
    }

    @Override
    protected void restoreState() {
        // Only a freshly created phone state gets focus.
        if (mPhoneState == null) {
            mPhoneState = new MrEditTextView.State();
            mPhoneState.setHasFocus(true);
        }
        if (mCodeState == null) {
            mCodeState = new MrEditTextView.State();
        }
        // A stored phone number overrides the phone state on every restore, clears its error and
        // takes focus off that field.
        String phone = SharedPreferenceUtil.getPhone(mCtx);
        if (!TextUtils.isEmpty(phone)) {
            mPhoneState.setContent(phone);
            mPhoneState.setErrContent("");
            mPhoneState.setHasFocus(false);
        }
        mPhoneR2EtView.display(mPhoneState);
        mCodeR2EtView.display(mCodeState);

        // 恢复"获取验证码"按钮的倒计时
        if (current > 0) {
            mCodeR2EtView.setBtnText(current + "s");
            mCodeR2EtView.setBtnEnabled(false);
        }
    }

    @Override
    protected void onLoadingDialogCancel() {
        // Cancels whichever of `REQUIRE_CODE` or `FREE_LOGIN` was started last.
        mMrLoginPresent.cancelTask(currentTask);
    }

    private void startCountDownTask() {
        final Timer timer = new Timer();
        current = start;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks every 1000 ms and posts to the main thread. With `start` at 30 it shows
                // "30s" to "1s", then re-enables the button and restores its label.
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

    @Override
    public void onClick(View v) {
        if (v == mLoginBtn) {
            doCodeLogin();
        } else if (v == mBackImage) {
            // Returns to the account login page, prefilled with the phone number or username
            // chosen in the constructor.
            mrLoginDialog.displayR2Login(populatedUsername);
        }
    }

    private void doCodeLogin() {
        MrLogger.d("R2 msg code login called");
        boolean validatePhone = checkPhone();
        boolean validateCode = checkCode();
        // With the terms unchecked, both fields are still validated and show errors, but no
        // request is sent and no message is shown here.
        if (validatePhone && validateCode && mMrTermView.isChecked()) {
            // 已填写信息正确，可登录，触发登录事件
            MrLogger.d("R2 msg code login begin");
            // Uses `MrLoginLayout`'s id so `onPresentSuccess` can match the reply.
            currentTask = MrLoginLayout.FREE_LOGIN;
            String phone = mPhoneR2EtView.getInputText().trim();
            String code = mCodeR2EtView.getInputText().trim();
            mMrLoginPresent.freeLogin(phone, code);
        }
    }

    @Override
    public void onPresentError(int taskId, MrError error) {
        MrLogger.d("code login error, error = " + error);
        MrLogger.d("current thread = " + Thread.currentThread().getId());
        // Only 102, 121 and 1001 are mapped to field errors here. -3000 shows a network toast,
        // -3001 is ignored, and others are toasted as "code : message".
        int code = error.getCode();
        if (102 == code) {
            // 手机号格式不正确
            mPhoneState.setErrContent("r2_err_phone_format");
            mPhoneState.setHasFocus(true);
            mPhoneR2EtView.display(mPhoneState);
        } else if (121 == code) {
            // 验证码重复发送
            mPhoneState.setErrContent("r2_err_code_send_multi");
            mPhoneState.setHasFocus(true);
            mPhoneR2EtView.display(mPhoneState);
        } else if (1001 == code) {
            // 验证码错误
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
        // Task ids come from `MrLoginLayout`, matching those set in `requireCode` and
        // `doCodeLogin`.
        if (MrLoginLayout.REQUIRE_CODE == taskId) {
            MrLogger.d("require code success");
            mCodeState.setHasFocus(true);
            startCountDownTask();
        } else if (MrLoginLayout.FREE_LOGIN == taskId) {
            // 登录成功
            MrLogger.d("code login success");
            // The response is cast to `ResponseLoginData`, so the presenter must return that type
            // for `FREE_LOGIN`.
            mrLoginDialog.callbackOnSuccess((ResponseLoginData) response);
        }

    }

    /**
     * 校验手机号码是否符合规则
     */
    private boolean checkPhone() {
        // Empty input gives `r2_err_phone_empty`, a match with the phone pattern clears the error,
        // and anything else gives `r2_err_phone_format`. The result is redisplayed before
        // returning.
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


    private boolean checkCode() {
        boolean b = true;
        String code = mCodeR2EtView.getInputText();
        mCodeState.setContent(code);
        // Only emptiness is checked; any non-empty code passes.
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
    public void onEtFocusChange(View v, boolean hasFocus) {
        // 其中一个输入框获得焦点，其余失去焦点
        if (mPhoneR2EtView == v) {
            // Gaining focus marks this field and clears the other field's flag.
            if (hasFocus) {
                mPhoneState.setHasFocus(true);
                mCodeState.setHasFocus(false);
            } else {
                // 保存状态期间失去焦点时不做校验
                if (!isSaving) {
                    // Because the flag is cleared only when not saving, a field that loses focus
                    // during the switch to the terms page keeps its focus flag for the next
                    // display.
                    mPhoneState.setHasFocus(false);
                    checkPhone();
                }
            }
        } else if (mCodeR2EtView == v) {
            if (hasFocus) {
                mPhoneState.setHasFocus(false);
                mCodeState.setHasFocus(true);
            } else {
                if (!isSaving) {
                    mCodeState.setHasFocus(false);
                    checkCode();
                }
            }
        }
    }

    @Override
    public void onEtClick(View v) {
        if (mCodeR2EtView == v) {
            requireCode();
        }
    }

    private void requireCode() {
        MrLogger.d("require code");
        // 发送验证码
        if (checkPhone()) {
            String phone = mPhoneR2EtView.getInputText().trim();
            // 获取验证码
            MrLogger.d("begin to require code");
            currentTask = MrLoginLayout.REQUIRE_CODE;
            mMrLoginPresent.doRequireCode(phone);
        }
    }

    @Override
    public void onClickTerm(View v) {
        // The state is saved before the dialog swaps content to the terms page, while the field
        // views still hold the typed text.
        saveState();
        mrLoginDialog.displayR2Terms("phone");
    }

    @Override
    public void onChecked(View v, boolean checked) {
        // The login button is enabled only while the terms box is checked; `doCodeLogin` checks
        // the box again itself.
        mLoginBtn.setEnabled(checked);
    }
}
