/*
 * Drives the user center's bind-phone page. It inflates its layout into the dialog, checks the
 * phone number and verification code, and sends requests through MrBindPhonePresent together with
 * the user id kept in SharedPreferences. Tapping the code field's button requests a code, then a
 * 30-second countdown disables that button; the confirm button sends the bind request. The task id
 * set before each request stays in currentTask for cancellation. onPresentSuccess uses the
 * reported taskId either to start the countdown or to switch the dialog to the success page.
 */
package com.callaren.sdk.view.floatingwindow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.callaren.sdk.dialog.MrUserCenterDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.present.bind.MrBindPhonePresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.RegExpUtil;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseLayout;
import com.callaren.sdk.widget.MrEditTextView;

import java.util.Timer;
import java.util.TimerTask;

public class UserCenterBindPhoneLayout extends MrBaseLayout implements MrEditTextView.OnEtClickListener, MrEditTextView.OnEtFocusChangeListener {

    /**
     * Id fields start at 0 and are resolved by resource name once, then reused.
     */
    private int mLayoutId;
    private View mLayoutView;
    private int mPhoneId;
    private MrEditTextView mPhoneR2EtView;
    private MrEditTextView.State mPhoneState;

    private int mCodeId;
    private MrEditTextView mCodeR2EtView;
    private MrEditTextView.State mCodeState;

    private int mBindTId;
    private Button mBindTbtn;

    private MrBindPhonePresent mMrBindPhonePresent;
    private Activity act;
    private MrUserCenterDialog mUserCenterDialog;

    /**
     * Task id of the last request sent. It is passed to cancelTask when the loading dialog is
     * cancelled.
     */
    private int currentTask;
    /**
     * Countdown value in seconds, read and decremented only on the main thread.
     */
    private int current;
    private int start = 30;

    /**
     * Main-looper handler that brings timer ticks back to the UI thread.
     */
    private Handler mHandler;

    private int mBackId;
    private View mBack;

    /**
     * Created in restoreState, and both focus handlers clear its focus flag.
     */
    private MrEditTextView.State mPwdState;

    public UserCenterBindPhoneLayout(Activity act, MrUserCenterDialog userCenterDialog) {
        super(act);
        this.act = act;
        this.mUserCenterDialog = userCenterDialog;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void initView() {
        if (mLayoutId == 0) {
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_user_center_bind_phone");
        }
        // Inflated only once, so later initView calls reuse the tree along with any typed text.
        if (mLayoutView == null) {
            mLayoutView = LayoutInflater.from(act).inflate(mLayoutId, null);
        }
        mUserCenterDialog.setViewContainerContent(mLayoutView);

        if (mBackId == 0) {
            // Looked up by the same id name as the other bind layout, but within this layout's own
            // view tree.
            mBackId = ResourceUtil.getIdIdentifier(mCtx, "user_center_bind_back");
        }
        mBack = mLayoutView.findViewById(mBackId);
        mBack.setOnClickListener(this);

        if (mPhoneId == 0) {
            mPhoneId = ResourceUtil.getIdIdentifier(mCtx, "r2_bind_phone_et");
        }
        mPhoneR2EtView = (MrEditTextView) mLayoutView.findViewById(mPhoneId);

        if (mCodeId == 0) {
            mCodeId = ResourceUtil.getIdIdentifier(mCtx, "r2_bind_code_et");
        }
        mCodeR2EtView = (MrEditTextView) mLayoutView.findViewById(mCodeId);
        mCodeR2EtView.setOnEtClickListener(this);

        if (mBindTId == 0) {
            mBindTId = ResourceUtil.getIdIdentifier(mCtx, "bind_confirm_btn");
        }
        mBindTbtn = (Button) mLayoutView.findViewById(mBindTId);
        mBindTbtn.setOnClickListener(this);
        mPhoneR2EtView.setOnEtFocusChangeListener(this);
        mCodeR2EtView.setOnEtFocusChangeListener(this);
        // Called last because it draws into the fields just looked up.
        restoreState();
    }

    @Override
    protected void initPresenter() {
        // Created once and re-attached on each call so results reach this layout.
        if (mMrBindPhonePresent == null) {
            mMrBindPhonePresent = new MrBindPhonePresent(mCtx);
        }
        mMrBindPhonePresent.attachView(this);
    }

    @Override
    protected void restoreState() {
        // States persist across initView calls, and a new phone state starts focused.
        if (mPhoneState == null) {
            mPhoneState = new MrEditTextView.State();
            mPhoneState.setHasFocus(true);
        }
        if (mPwdState == null) {
            mPwdState = new MrEditTextView.State();
        }
        if (mCodeState == null) {
            mCodeState = new MrEditTextView.State();
        }
        // Only the phone and code states are drawn.
        mPhoneR2EtView.display(mPhoneState);
        mCodeR2EtView.display(mCodeState);
    }

    @Override
    protected void saveState() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void onClick(View v) {
        if (mBindTbtn == v) {
            doBind();
        } else if (mBack == v) {
            // Back returns the dialog to its main user-center page.
            mUserCenterDialog.showMine();
        }
    }

    private void doBind() {
        MrLogger.d("R2 Phone Bind called");
        // Both checks run before the test so each field shows its own error, rather than &&
        // skipping checkCode.
        boolean phoneCheckPass = checkPhone();
        boolean codeCheckPass = checkCode();

        if (phoneCheckPass && codeCheckPass) {
            MrLogger.d("R2 Phone bind begin");
            // task id of the bind-phone request
            currentTask = MrBindPhonePresent.TASK_BIND_PHONE;

            // The user id is read from SharedPreferences and sent as stored, with no check in this
            // layout.
            String userId = SharedPreferenceUtil.getUserId(mCtx);
            String phone = mPhoneR2EtView.getInputText().trim();
            String code = mCodeR2EtView.getInputText().trim();

            // The result arrives through onPresentSuccess or onPresentError.
            mMrBindPhonePresent.doBindPhone(userId, phone, code);

        }
    }

    @Override
    public void onEtFocusChange(View et, boolean hasFocus) {
        // Keeps focus flags in the State objects in step with the widgets. Losing focus runs that
        // field's check at once.
        if (mPhoneR2EtView == et) {
            if (hasFocus) {
                mPhoneState.setHasFocus(true);
                mPwdState.setHasFocus(false);
                mCodeState.setHasFocus(false);
            } else {
                mPhoneState.setHasFocus(false);
                checkPhone();
            }
        } else if (mCodeR2EtView == et) {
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
     * 对手机号码做初步校验
     *
     * @return 通过
     */
    private boolean checkPhone() {
        boolean result;
        String inputText = mPhoneR2EtView.getInputText();
        // Stores the untrimmed text for the redraw; the regex also sees it untrimmed.
        mPhoneState.setContent(inputText);
        // TextUtils.isEmpty counts both null and "" as empty.
        if (TextUtils.isEmpty(inputText)) {
            mPhoneState.setErrContent("r2_err_phone_empty");
            result = false;
        } else {
            if (RegExpUtil.matchPhonenumber(inputText)) {
                mPhoneState.setErrContent("");
                result = true;
            } else {
                mPhoneState.setErrContent("r2_err_phone_format");
                result = false;
            }
        }
        mPhoneR2EtView.display(mPhoneState);
        return result;
    }

    private boolean checkCode() {
        boolean result;
        String inputText = mCodeR2EtView.getInputText();
        mCodeState.setContent(inputText);
        // Only the exact empty string is rejected. There is no trimming or format check.
        if ("".equals(inputText)) {
            mCodeState.setErrContent("r2_err_code_empty");
            result = false;
        } else {
            mCodeState.setErrContent("");
            result = true;
        }
        mCodeR2EtView.display(mCodeState);
        return result;
    }

    @Override
    protected void onLoadingDialogCancel() {
        // Cancels the request named by the last task id that was set.
        mMrBindPhonePresent.cancelTask(currentTask);
    }

    @Override
    public void onPresentError(int taskId, MrError error) {
        MrLogger.d("phone bind error, error = " + error);
        // Maps error codes to feedback without looking at taskId. Codes 102 and 113 set a
        // phone-field error and refocus it, and 1001 sets the code-field error. Code -3001 gets no
        // visible response, and every other code is toasted as "code : message".
        int erroCode = error.getCode();
        if (102 == erroCode) {
            mPhoneState.setErrContent("r2_err_phone_format");
            mPhoneState.setHasFocus(true);
            mPhoneR2EtView.display(mPhoneState);
        } else if (113 == erroCode) {
            mPhoneState.setErrContent("r2_err_current_phone_already_bound");
            mPhoneState.setHasFocus(true);
            mPhoneR2EtView.display(mPhoneState);
        } else if (1001 == erroCode) {
            mCodeState.setErrContent("r2_err_code");
            mCodeState.setHasFocus(true);
            mCodeR2EtView.display(mCodeState);
        } else if (-3001 == erroCode) {

        } else {
            // For example, code 500 with message "x" shows "500 : x".
            ToastUtil.showRawMsg(mCtx, error.getCode() + " : " + error.getMsg());
        }
    }

    @Override
    public void onPresentSuccess(int taskId, ResponseData data) {
        MrLogger.d("R2 BIND PHONE PRESENT SUCCESS");
        // These ids must stay in step with the ones set in requireCode and doBind.
        if (MrBindPhonePresent.TASK_OBTAIN_PHONE_CODE == taskId) {
            MrLogger.d("require code success");
            // Focus moves to the code field for its next redraw.
            mCodeState.setHasFocus(true);
            startCountDownTask();

        } else if (MrBindPhonePresent.TASK_BIND_PHONE == taskId) {
            MrLogger.d("bind phone success");
            // Takes the raw input, not trimmed here unlike the text doBind sends, and passes it to
            // the success page to mask and display.
            String phone = mPhoneR2EtView.getInputText();
            mUserCenterDialog.showBindPhoneSuccess(phone);
        }
    }

    @Override
    public void onEtClick(View et) {
        if (mCodeR2EtView == et) {
            // Only the code field registered for button clicks.
            requireCode();
        }
    }

    private void requireCode() {
        MrLogger.d("require code");
        // A code is requested only after the phone passes its check; otherwise the field shows the
        // error and nothing is sent.
        boolean phoneCheckPass = checkPhone();
        if (phoneCheckPass) {
            String phone = mPhoneR2EtView.getInputText().trim();
            MrLogger.d("begin to require code");
            // task id of the phone-code request
            currentTask = MrBindPhonePresent.TASK_OBTAIN_PHONE_CODE;

            // The stored user id goes with the trimmed phone in the code request.
            String userId = SharedPreferenceUtil.getUserId(mCtx);
            mMrBindPhonePresent.obtainPhoneCode(userId, phone);

        }
    }

    private void startCountDownTask() {
        Timer timer = new Timer();
        current = start;
        // Runs immediately and then every 1000 ms. Ticks 1 to 30 show 30s down to 1s, and the 31st
        // tick finds current == 0, stops the timer and re-enables the button with its label.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run off the main thread, so both the view changes and the counter
                // update are posted to the main looper.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current == 0) {
                            // Cancelling stops further ticks and ends the Timer's thread.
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

}
