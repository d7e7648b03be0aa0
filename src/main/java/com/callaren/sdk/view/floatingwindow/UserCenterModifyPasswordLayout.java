/*
 * Shows the change-password page of the user-center dialog and drives two requests through one
 * presenter: asking for an SMS code for the displayed phone, and submitting the phone, code and
 * new password. The input text, error text and focus of both fields are kept in two State objects
 * that outlive any one showing; saveState copies the fields into them, and restoreState replays
 * them together with a running resend countdown. Fields are validated when they lose focus and
 * again before submitting, and server errors are written into the same States. A successful change
 * clears the fields, stores the empty states and returns to the mine page.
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
import com.callaren.sdk.present.login.MrFindPwdPresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.RegExpUtil;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseLayout;
import com.callaren.sdk.widget.MrEditPasswordView;
import com.callaren.sdk.widget.MrEditTextView;
import com.callaren.sdk.widget.MrTextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Resets the password of the bound phone with an SMS code. The phone is given at construction and
 * again before each showing, and shown read-only.
 */
public class UserCenterModifyPasswordLayout extends MrBaseLayout implements MrEditTextView.OnEtClickListener, MrEditTextView.OnEtFocusChangeListener {
    private MrUserCenterDialog mrUserCenterDialog;
    /**
     * Countdown length in seconds. current holds the seconds left and is above zero only while a
     * countdown is running.
     */
    private int start = 30;
    private int current;
    /**
     * Handler on the main looper; the Timer thread posts each tick here so that view updates
     * happen on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * onPresentSuccess branches on requestId matching one of these two values.
     */
    public static final int REQUIRE_CODE = 11;
    public static final int FIND_PWD = 12;
    private int currentTask;
    private MrFindPwdPresent mMrFindPwdPresent;
    private String bindedPhoneNum;

    private View mLayoutView;
    private int mLayoutId;
    private int mTitleBackId;
    private View mBack;
    private int mPhoneId;
    private MrTextView mPhoneR2EtView;
    private int mCodeId;
    private MrEditTextView mCodeR2EtView;
    private int mPwdId;
    private MrEditPasswordView mPwdR2EtView;
    private int mResetPwdId;
    private Button mResetPwdBtn;
    /**
     * Set by saveState and cleared in initView. While it is true, losing focus neither validates a
     * field nor changes its state.
     */
    private boolean isSaving;
    private MrEditTextView.State mCodeState;
    private MrEditPasswordView.State mPwdState;

    public UserCenterModifyPasswordLayout(Activity activity,MrUserCenterDialog mrUserCenterDialog,String bindedPhoneNum) {
        super(activity);
        this.mrUserCenterDialog = mrUserCenterDialog;
        this.bindedPhoneNum = bindedPhoneNum;
    }

    public void setBindedPhoneNum(String bindedPhoneNum) {
        this.bindedPhoneNum = bindedPhoneNum;
    }

    @Override
    protected void initView() {
        MrLogger.d("findpwdLayout begin");
        isSaving = false;
        // Resource ids and the inflated view are resolved once and then cached; a zero id means
        // the lookup has not happened yet.
        if (mLayoutId == 0) {
            MrLogger.d("findpwdLayout called");
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_user_center_modify_password");
        }

        if (mLayoutView == null) {
            mLayoutView = LayoutInflater.from(mCtx).inflate(mLayoutId, null);
        }

        mrUserCenterDialog.setViewContainerContent(mLayoutView);

        if (mTitleBackId == 0) {
            mTitleBackId = ResourceUtil.getIdIdentifier(mCtx, "user_center_password_back");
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

        mBack = mLayoutView.findViewById(mTitleBackId);
        mPhoneR2EtView = (MrTextView) mLayoutView.findViewById(mPhoneId);
        mCodeR2EtView = (MrEditTextView) mLayoutView.findViewById(mCodeId);
        mPwdR2EtView = (MrEditPasswordView) mLayoutView.findViewById(mPwdId);
        mResetPwdBtn = (Button) mLayoutView.findViewById(mResetPwdId);

        // The phone is written on every initView call, so a number passed to setBindedPhoneNum
        // before the page is shown again replaces the previous one.
        mPhoneR2EtView.setContentText(bindedPhoneNum);

        mBack.setOnClickListener(this);
        mResetPwdBtn.setOnClickListener(this);
        mCodeR2EtView.setOnEtClickListener(this);
        mCodeR2EtView.setOnEtFocusChangeListener(this);
        mPwdR2EtView.setOnEtFocusChangeListener(this);
        // Must come after the lookups above, because restoreState displays the stored states in
        // those views.
        restoreState();
    }

    @Override
    protected void initPresenter() {
        if (mMrFindPwdPresent == null) {
            mMrFindPwdPresent = new MrFindPwdPresent(mCtx);
        }
        mMrFindPwdPresent.attachView(this);
    }

    @Override
    public void onClick(View v) {
        if (mResetPwdBtn == v) {
            findPwd();
        } else if (mBack == v) {
            mrUserCenterDialog.showMine();
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void dismissLoading() {

    }
    private void findPwd(){
        MrLogger.d("findPwd() is called");
        // Both checks run before the test, so code and password errors are displayed together
        // instead of stopping at the first one. Phone and code are trimmed, but the password is
        // sent exactly as typed.
        boolean isValidCode = checkCode();
        boolean isValidPwd = checkPwd();

        if(!isValidCode||!isValidPwd){
            return;
        }

        MrLogger.d("begin to find pwd");
        currentTask = FIND_PWD;
        String phone = mPhoneR2EtView.getContentText().trim();
        String code = mCodeR2EtView.getInputText().trim();
        String pwd = mPwdR2EtView.getInputText();
        mMrFindPwdPresent.doFindPwd(phone,code,pwd);
    }

    @Override
    protected void saveState() {
        isSaving = true;
        // Requires restoreState to have created both State objects; initView does this on its last
        // line.
        mPwdState.setContent(mPwdR2EtView.getInputText());
        mCodeState.setContent(mCodeR2EtView.getInputText());
    }

    @Override
    protected void restoreState() {
        // Each State is created only once, so content, errors and focus carried over from an
        // earlier showing are replayed here.
        if (mPwdState == null) {
            mPwdState = new MrEditPasswordView.State();
        }

        if (mCodeState == null) {
            mCodeState = new MrEditTextView.State();
        }

        mPwdR2EtView.display(mPwdState);
        mCodeR2EtView.display(mCodeState);


        // If a countdown is still running, the button shows the remaining seconds and stays
        // disabled until the timer enables it again.
        if (current > 0) {
            mCodeR2EtView.setBtnText(current + "s");
            mCodeR2EtView.setBtnEnabled(false);
        }

    }


    @Override
    public void onEtFocusChange(View v, boolean hasFocus) {
        // When one field gains focus, the other field's focus flag is cleared, so only one State
        // claims focus when the states are replayed.
        if (mPhoneR2EtView == v) {
            if (hasFocus) {
                mPwdState.setHasFocus(false);
                mCodeState.setHasFocus(false);
            }
        } else if (mPwdR2EtView == v) {
            if (hasFocus) {
                mPwdState.setHasFocus(true);
                mCodeState.setHasFocus(false);
            } else if (!isSaving) {
                mPwdState.setHasFocus(false);
                checkPwd();
            }
        } else if (mCodeR2EtView == v) {
            if (hasFocus) {
                mPwdState.setHasFocus(false);
                mCodeState.setHasFocus(true);
            } else if (!isSaving) {
                mCodeState.setHasFocus(false);
                checkCode();
            }
        }
    }


    private boolean checkPwd() {
        boolean valid = false;
        // The typed text is always stored first. An empty password gets the empty error, text that
        // RegExpUtil.matchPwd rejects gets the format error, and only a match clears the error and
        // returns true.
        String pwd = mPwdR2EtView.getInputText();
        mPwdState.setContent(pwd);
        if (TextUtils.isEmpty(pwd)) {
            mPwdState.setErrContent("r2_err_password_empty");
        } else if (RegExpUtil.matchPwd(pwd)) {
            valid = true;
            mPwdState.setErrContent("");
        } else {
            mPwdState.setErrContent("r2_err_password_format");
        }

        mPwdR2EtView.display(mPwdState);
        return valid;
    }

    private boolean checkCode() {
        boolean valid = false;
        String code = mCodeR2EtView.getInputText();
        mCodeState.setContent(code);
        // Only emptiness is checked here, so any non-empty text, even spaces, counts as valid;
        // findPwd trims the code before sending it.
        if (!"".equals(code)) {
            valid = true;
            mCodeState.setErrContent("");
        } else {
            mCodeState.setErrContent("r2_err_code_empty");
        }

        mCodeR2EtView.display(mCodeState);
        return valid;
    }

    private void startCountDownTask() {
        Timer timer = new Timer();
        // Ticks fire immediately and then once a second. With start at 30, the button shows 30s,
        // 29s and so on down to 1s. On the next tick current is 0, so the timer stops and the
        // button is enabled again with its get-code text, about 30 seconds after the start. Each
        // call creates a new Timer with its own schedule.
        current = start;
        timer.schedule(new TimerTask() {
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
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

    private void requireCode(){
        MrLogger.d("require code");
        MrLogger.d("begin to require code");
        String phone = mPhoneR2EtView.getContentText().trim();
        // Sends the phone shown in the read-only field; the countdown starts only once a success
        // arrives for this request.
        currentTask = REQUIRE_CODE;
        mMrFindPwdPresent.doRequireCode(phone);
    }

    @Override
    public void onPresentError(int requestId, MrError e) {
        MrLogger.d("find pwd error, error = " + e);
        // The same mapping applies to both requests. Error 105 puts the format error on the
        // password field and focuses it, 1001 marks the code as wrong, -3000 shows the network
        // toast, -3001 shows nothing, and any other code is shown raw as "code : message".
        int errCode = e.getCode();
        if(105 == errCode){
            mPwdState.setErrContent("r2_err_password_format");
            mPwdState.setHasFocus(true);
            mPwdR2EtView.display(mPwdState);
        } else if(1001 == errCode){
            mCodeState.setErrContent("r2_err_code");
            mCodeState.setHasFocus(true);
            mCodeR2EtView.display(mCodeState);
        } else if(-3000 == errCode) {
            ToastUtil.show(mCtx, "r2_err_network");
        } else if(-3001 == errCode){
            // this error code is not shown to the user
        } else {
            ToastUtil.showRawMsg(mCtx, e.getCode() + " : " + e.getMsg());
        }
    }

    @Override
    public void onPresentSuccess(int requestId, ResponseData data) {
        MrLogger.d("FIND PWD PRESENT SUCCESS");
        if (REQUIRE_CODE == requestId) {
            MrLogger.d("require code success");
            // Focus is set to the code field in the stored state only; it takes effect on the next
            // display call.
            mCodeState.setHasFocus(true);
            startCountDownTask();
        } else if (FIND_PWD == requestId) {
            MrLogger.d("find pwd success");

            // The fields are cleared before saveState, so the stored states hold empty text and
            // the next showing starts blank. Because isSaving is now true, focus changes during
            // the switch to the mine page do not trigger validation.
            mCodeR2EtView.setInputText("");
            mPwdR2EtView.setInputText("");
            saveState();
            mrUserCenterDialog.showMine();
            ToastUtil.showRawMsg(mrUserCenterDialog.getContext(),"密码修改成功");

        }
    }

    @Override
    protected void onLoadingDialogCancel() {

    }
}
