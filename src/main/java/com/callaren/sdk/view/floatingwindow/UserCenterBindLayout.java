/*
 * Drives a phone-binding page inside the user center dialog. It inflates a layout into the
 * dialog's container, checks a phone number and a verification code, and sends requests through
 * MrBindPresent. Clicking the code field's button asks for a code, and a successful request starts
 * a 30-second countdown that locks that button. The confirm button sends the bind request. Each
 * request records its task id in currentTask so a cancelled loading dialog can abort it. Per-field
 * MrEditTextView.State objects hold text, error key and focus, and every check or error redraws a
 * field from them.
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
import com.callaren.sdk.present.login.MrBindPresent;
import com.callaren.sdk.present.login.MrLoginPresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.RegExpUtil;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseLayout;
import com.callaren.sdk.widget.MrEditTextView;

import java.util.Timer;
import java.util.TimerTask;

public class UserCenterBindLayout extends MrBaseLayout implements MrEditTextView.OnEtClickListener, MrEditTextView.OnEtFocusChangeListener {
    /**
     * Task id for the code request. It is stored in currentTask and compared against taskId in
     * onPresentSuccess to start the countdown.
     */
    public static final int REQUIRE_CODE = 31;
    /**
     * Task id for the bind request. A success reported with this id triggers the re-login and the
     * success page.
     */
    public static final int BIND = 32;
    /**
     * Resource id fields stay 0 until first resolved by name, so each lookup happens once and is
     * then reused.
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

    private MrBindPresent mMrBindPresent;
    private Activity act;
    private MrUserCenterDialog mUserCenterDialog;

    /**
     * Id of the most recently started request. It is 0 until requireCode or doBind runs, and it is
     * what onLoadingDialogCancel cancels.
     */
    private int currentTask;
    /**
     * Seconds left in the countdown. It is read and decremented only inside runnables posted to
     * the main thread.
     */
    private int current;
    private int start = 30;

    /**
     * Bound to the main looper so that timer ticks, which fire on the Timer's own thread, can
     * update views.
     */
    private Handler mHandler;

    private int mBackId;
    private View mBack;

    public UserCenterBindLayout(Activity act, MrUserCenterDialog userCenterDialog) {
        super(act);
        this.act = act;
        this.mUserCenterDialog = userCenterDialog;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void initView() {
        if (mLayoutId == 0) {
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_user_center_bind");
        }
        // The view tree is inflated only once, so returning to this page reuses it together with
        // any text the fields still hold.
        if (mLayoutView == null) {
            mLayoutView = LayoutInflater.from(act).inflate(mLayoutId, null);
        }
        // Each initView call re-installs the same view as the dialog's content.
        mUserCenterDialog.setViewContainerContent(mLayoutView);

        if (mBackId == 0) {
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
        // Only the code field's button is wired to onEtClick.
        mCodeR2EtView.setOnEtClickListener(this);

        if (mBindTId == 0) {
            mBindTId = ResourceUtil.getIdIdentifier(mCtx, "bind_confirm_btn");
        }
        mBindTbtn = (Button) mLayoutView.findViewById(mBindTId);
        mBindTbtn.setOnClickListener(this);
        mPhoneR2EtView.setOnEtFocusChangeListener(this);
        mCodeR2EtView.setOnEtFocusChangeListener(this);
        // Runs last because restoreState draws into the two fields looked up above.
        restoreState();
    }

    @Override
    protected void initPresenter() {
        // The presenter is created once, but attachView runs on every call so results keep coming
        // back to this layout.
        if (mMrBindPresent == null) {
            mMrBindPresent = new MrBindPresent(mCtx);
        }
        mMrBindPresent.attachView(this);
    }

    @Override
    protected void restoreState() {
        // States are created lazily and survive re-entry. A fresh phone state starts focused, so
        // the phone field is active on first display.
        if (mPhoneState == null) {
            mPhoneState = new MrEditTextView.State();
            mPhoneState.setHasFocus(true);
        }
        if (mCodeState == null) {
            mCodeState = new MrEditTextView.State();
        }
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
        // Both checks are stored in separate variables before the test, so both fields show their
        // errors at once; a direct && would skip checkCode whenever the phone check fails.
        boolean phoneCheckPass = checkPhone();
        boolean codeCheckPass = checkCode();

        if (phoneCheckPass && codeCheckPass) {
            MrLogger.d("R2 Phone bind begin");
            currentTask = BIND;
            String phone = mPhoneR2EtView.getInputText().trim();
            String code = mCodeR2EtView.getInputText().trim();
            // Sends the trimmed phone and code plus a fixed string literal. The outcome comes back
            // through onPresentSuccess or onPresentError.
            mMrBindPresent.doBind(phone, code, "123456");
        }
    }

    @Override
    public void onEtFocusChange(View et, boolean hasFocus) {
        // Mirrors the widget's focus into the State objects so later display calls keep the right
        // field focused. Leaving a field validates it at once.
        if (mPhoneR2EtView == et) {
            if (hasFocus) {
                mPhoneState.setHasFocus(true);
                mCodeState.setHasFocus(false);
            } else {
                mPhoneState.setHasFocus(false);
                checkPhone();
            }
        } else if (mCodeR2EtView == et) {
            if (hasFocus) {
                mPhoneState.setHasFocus(false);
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
        // Stores the raw, untrimmed text so the redraw keeps exactly what was typed. The phone
        // regex also sees the untrimmed text.
        mPhoneState.setContent(inputText);
        // TextUtils.isEmpty treats both null and "" as empty.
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
        // Only the exact empty string fails. Nothing is trimmed, and no length or format is
        // checked.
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
        // Cancels whichever request currentTask last named.
        mMrBindPresent.cancelTask(currentTask);
    }

    @Override
    public void onPresentError(int taskId, MrError error) {
        MrLogger.d("phone bind error, error = " + error);
        // Maps error codes to on-screen feedback, ignoring taskId, so both requests share this
        // mapping. Codes 102, 103, 113 and 121 set a phone-field error and refocus that field.
        // Code 1001 marks the code field, and -3000 shows a toast. Codes 105 and -3001 produce no
        // visible response, and any other code is toasted raw.
        int erroCode = error.getCode();
        if (102 == erroCode) {
            mPhoneState.setErrContent("r2_err_phone_format");
            mPhoneState.setHasFocus(true);
            mPhoneR2EtView.display(mPhoneState);
        } else if (103 == erroCode) {
            mPhoneState.setErrContent("r2_err_account_exist");
            mPhoneState.setHasFocus(true);
            mPhoneR2EtView.display(mPhoneState);
        } else if (113 == erroCode) {
            mPhoneState.setErrContent("r2_err_current_phone_already_bound");
            mPhoneState.setHasFocus(true);
            mPhoneR2EtView.display(mPhoneState);
        } else if (121 == erroCode) {
            mPhoneState.setErrContent("r2_err_code_send_multi");
            mPhoneState.setHasFocus(true);
            mPhoneR2EtView.display(mPhoneState);
        } else if (105 == erroCode) {

        } else if (1001 == erroCode) {
            mCodeState.setErrContent("r2_err_code");
            mCodeState.setHasFocus(true);
            mCodeR2EtView.display(mCodeState);
        } else if (-3000 == erroCode) {
            ToastUtil.show(mCtx, "r2_err_network");
        } else if (-3001 == erroCode) {

        } else {
            // For example, code 500 with message "x" shows "500 : x".
            ToastUtil.showRawMsg(mCtx, error.getCode() + " : " + error.getMsg());
        }
    }

    @Override
    public void onPresentSuccess(int taskId, ResponseData data) {
        MrLogger.d("R2 BIND PHONE PRESENT SUCCESS");
        if (REQUIRE_CODE == taskId) {
            MrLogger.d("require code success");
            // Moves focus to the code field for its next redraw.
            mCodeState.setHasFocus(true);
            startCountDownTask();

        } else if (BIND == taskId) {
            MrLogger.d("bind phone success");
            // After binding, logs in again through a fresh MrLoginPresent with the username and
            // password kept in SharedPreferences. Its result is not handled in this layout.
            new MrLoginPresent(mCtx).login(SharedPreferenceUtil.getUsername(mCtx),SharedPreferenceUtil.getPassword(mCtx));
            ToastUtil.show(mCtx, "r2_bind_success");
            // Hands the trimmed phone number to the dialog, which switches to the success page.
            mUserCenterDialog.showBindPhoneSuccess(mPhoneR2EtView.getInputText().trim());
        }
    }

    @Override
    public void onEtClick(View et) {
        if (mCodeR2EtView == et) {
            requireCode();
        }
    }

    private void requireCode() {
        MrLogger.d("require code");
        // The phone must pass validation before a code is requested. On failure the field shows
        // its error and nothing is sent.
        boolean phoneCheckPass = checkPhone();
        if (phoneCheckPass) {
            String phone = mPhoneR2EtView.getInputText().trim();
            MrLogger.d("begin to require code");
            currentTask = REQUIRE_CODE;
            mMrBindPresent.doRequireCode(phone);

        }
    }

    private void startCountDownTask() {
        Timer timer = new Timer();
        current = start;
        // Fires at once and then every 1000 ms. With start = 30, the first 30 ticks show 30s, 29s
        // and so on down to 1s. The 31st tick, about 30 seconds in, sees current == 0, stops the
        // timer and restores the button's enabled state and label.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The view updates and the counter change are posted to the main looper because
                // Timer callbacks run on a background thread.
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
