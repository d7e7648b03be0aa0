/*
 * Runs the dialog screen where a user switches account with a phone number and password. initView
 * puts the layout into the dialog, finds the close title, the two input fields and the button, and
 * wires their listeners, and restoreState then redraws both fields from their State objects. A
 * button click checks both fields and, only if both pass, hands the credentials to the presenter.
 * The presenter reports back through onPresentSuccess, which passes the login data to the dialog,
 * or onPresentError, which turns the error code into a toast or an error on one field. Focus
 * changes move the focus flag between the two States and check a field as soon as it loses focus.
 */
package com.callaren.sdk.view.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.callaren.sdk.dialog.MrSwitchByPhoneDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.present.login.MrSwitchByPhonePresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.RegExpUtil;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseLayout;
import com.callaren.sdk.widget.MrEditTextView;
import com.callaren.sdk.widget.MrTitleView;

public class MrSwitchByPhoneLayout extends MrBaseLayout implements
        MrTitleView.OnCloseListener, MrEditTextView.OnEtFocusChangeListener {

    private MrSwitchByPhonePresent mMrSwitchByPhonePresent;
    /**
     * Resource ids are looked up once and cached here; 0 means the lookup has not run yet.
     */
    private int mLayoutId;
    private int mSwitchId;
    private Button mSwitchbtn;
    private int mCloseId;
    private MrTitleView mCloseMrTitleView;
    private MrEditTextView mPhoneR2EtView;
    private int mPhoneId;
    private MrEditTextView mPwdR2EtView;
    private int mPwdId;
    private MrSwitchByPhoneDialog mR2Dialog;
    /**
     * Each State holds a field's text, error key and focus flag; restoreState creates them only
     * when null, so they keep their values across later initView calls.
     */
    private MrEditTextView.State mPhoneState;
    private MrEditTextView.State mPwdState;

    public MrSwitchByPhoneLayout(MrSwitchByPhoneDialog r2Dialog, Activity activity) {
        super(activity);
        mR2Dialog = r2Dialog;
    }

    @Override
    protected void initView() {
        // 设置切换手机号视图
        if(mLayoutId == 0){
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_switchbyphone");
        }
        // setContentView replaces the dialog's content, so every findViewById below must come
        // after it.
        mR2Dialog.setContentView(mLayoutId);
        // 初始化标题
        if(mCloseId == 0){
            mCloseId = ResourceUtil.getIdIdentifier(mCtx, "r2_switchbyphone_title_close_img");
        }
        mCloseMrTitleView = (MrTitleView) mR2Dialog.findViewById(mCloseId);
        mCloseMrTitleView.setOnCloseListener(this);

        // 手机号自定义edittext
        if(mPhoneId == 0){
            mPhoneId = ResourceUtil.getIdIdentifier(mCtx, "r2_switchbyphone_phone_et");
        }
        mPhoneR2EtView = (MrEditTextView) mR2Dialog.findViewById(mPhoneId);
        // 密码自定义edittext
        if(mPwdId == 0){
            mPwdId = ResourceUtil.getIdIdentifier(mCtx, "r2_switchbyphone_pwd_et");
        }
        mPwdR2EtView = (MrEditTextView) mR2Dialog.findViewById(mPwdId);
        // 切换按钮
        if(mSwitchId == 0){
            mSwitchId = ResourceUtil.getIdIdentifier(mCtx, "r2_switchbyphone_btn");
        }
        mSwitchbtn =(Button) mR2Dialog.findViewById(mSwitchId);

        // 设置点击事件
        mSwitchbtn.setOnClickListener(this);
        // Both fields report focus changes to onEtFocusChange, which is where a field is checked
        // when the user leaves it.
        mPhoneR2EtView.setOnEtFocusChangeListener(this);
        mPwdR2EtView.setOnEtFocusChangeListener(this);
        // 初始化手机号密码等状态数据
        restoreState();
    }

    @Override
    protected void initPresenter() {
        // The presenter is created once and then attached to this layout again on each call.
        if(mMrSwitchByPhonePresent == null){
            mMrSwitchByPhonePresent = new MrSwitchByPhonePresent(mCtx);
        }
        mMrSwitchByPhonePresent.attachView(this);
    }

    @Override
    public void onPresentError(int type, MrError error) {
        MrLogger.d("switch layout error, " + error);
        int code = error.getCode();
        switch (code){
            case -3000:
                // 网路错误
                ToastUtil.show(mCtx, "r2_err_network");
                break;
            case -3001:
                // 用户取消操作
                break;
            // Both codes show the same error on the phone field, flag it as focused and redraw it
            // from its State.
            case 101:
            case 106:
                // 账号不存在
                mPhoneState.setErrContent("r2_err_account_no_exist");
                mPhoneState.setHasFocus(true);
                mPhoneR2EtView.display(mPhoneState);
                break;
            case 107:
                // 密码错误
                mPwdState.setErrContent("r2_err_password_error");
                mPwdState.setHasFocus(true);
                mPwdR2EtView.display(mPwdState);
                break;
            case 109:
                // 账号密码为空
                ToastUtil.show(mCtx, "r2_err_account_or_password_null");
                break;
            case 110:
                // 多次登录错误
                ToastUtil.show(mCtx, "r2_err_login_error_multi");
                break;
            case 111:
                // 账号异常
                ToastUtil.show(mCtx, "r2_err_account_abnormal");
                break;
            default:
                // Any other code is shown raw, so code 42 with message "x" appears as "42 : x".
                ToastUtil.showRawMsg(mCtx, error.getCode() + " : " + error.getMsg());
                break;
        }
    }

    @Override
    public void onPresentSuccess(int type, ResponseData responseData) {
        MrLogger.d("switch success");
        // The cast throws ClassCastException if the presenter delivers any other ResponseData
        // subtype.
        mR2Dialog.callbackOnSuccess((ResponseLoginData)responseData);
    }

    @Override
    public void onClick(View view) {
        // Only the switch button uses this click listener, so it is matched by identity.
        if(mSwitchbtn == view){
            doSwitch();
        }
    }

    /**
     * 切换
     */
    private void doSwitch() {
        MrLogger.d("R2 Phone Switch called");

        // Both checks run before the test, so one click shows errors on both fields; writing
        // checkPhone() && checkPwd() would skip the password check whenever the phone number
        // fails.
        boolean phoneOK = checkPhone();
        boolean pwdOK = checkPwd();
        if(phoneOK && pwdOK){
            MrLogger.d("R2 Phone Switch begin");
            // The username is trimmed but the password is passed as typed, and the phone check
            // itself ran on the untrimmed text.
            String username = mPhoneR2EtView.getInputText().trim();
            String password = mPwdR2EtView.getInputText();
            mMrSwitchByPhonePresent.doSwitch(username,password);
        }
    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {
        // ** 手机号状态init **
        if(mPhoneState == null){
            mPhoneState = new MrEditTextView.State();
            mPhoneState.setHasFocus(true);
        }
        if(mPwdState == null){
            mPwdState = new MrEditTextView.State();
        }
        mPhoneR2EtView.display(mPhoneState);
        mPwdR2EtView.display(mPwdState);
    }

    /**
     * 校验手机号
     * @return 校验结果
     */
    private boolean checkPhone() {
        // **手机号**
        String phoneNumber = mPhoneR2EtView.getInputText();
        // Storing the typed text lets a later restoreState show it again.
        mPhoneState.setContent(phoneNumber);
        boolean success;
        if (TextUtils.isEmpty(phoneNumber)) {
            // 手机号码为空
            mPhoneState.setErrContent("r2_err_phone_empty");
            success = false;
        } else {
            if (RegExpUtil.matchPhonenumber(phoneNumber)) {
                // 手机号码格式正确
                mPhoneState.setErrContent("");
                success = true;
            } else {
                // 手机号码格式不正确
                mPhoneState.setErrContent("r2_err_phone_format");
                success = false;
            }
        }
        // The field is redrawn whatever the outcome, so its error either appears or clears.
        mPhoneR2EtView.display(mPhoneState);
        return success;
    }
    /**
     * 校验密码
     * @return 校验结果
     */
    private boolean checkPwd() {
        // **密码**
        String password = mPwdR2EtView.getInputText();
        // Same flow as checkPhone: store the text, set or clear the error key, then redraw.
        mPwdState.setContent(password);
        boolean success;
        if (TextUtils.isEmpty(password)) {
            // 密码为空
            mPwdState.setErrContent("r2_err_password_empty");
            success = false;
        } else {
            if (RegExpUtil.matchPwd(password)) {
                // 密码通过
                mPwdState.setErrContent("");
                success = true;
            } else {
                // 密码格式不正确
                mPwdState.setErrContent("r2_err_password_format");
                success = false;
            }
        }
        mPwdR2EtView.display(mPwdState);
        return success;
    }

    /**
     * 取消加载框时取消切换请求
     */
    @Override
    protected void onLoadingDialogCancel() {
        mMrSwitchByPhonePresent.cancelTask(1);
    }

    @Override
    public void onClose() {
        // Closing from the title reports a cancel to the dialog instead of a result.
        mR2Dialog.callbackOnCancel();
    }

    @Override
    public void onEtFocusChange(View view, boolean hasFocus) {
        // Gaining focus hands the focus flag from one State to the other; losing focus clears the
        // flag and checks that field.
        if(mPhoneR2EtView == view) {
            if(hasFocus) {
                mPhoneState.setHasFocus(true);
                mPwdState.setHasFocus(false);
            } else {
                mPhoneState.setHasFocus(false);
                checkPhone();
            }
        } else if(mPwdR2EtView == view) {
            if(hasFocus) {
                mPhoneState.setHasFocus(false);
                mPwdState.setHasFocus(true);
            } else {
                mPwdState.setHasFocus(false);
                checkPwd();
            }
        }
    }
}
