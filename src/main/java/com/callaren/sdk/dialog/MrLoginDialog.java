/*
 * Full-screen translucent dialog that hosts the SDK's login flow and switches among its screens:
 * login, account login, code login, phone and account registration, password recovery and terms.
 * Each screen layout is created the first time it is needed and reused afterwards, with init() run
 * on every display. The outcome is reported once through the callback, after which the dialog
 * dismisses itself. Back presses are ignored.
 */
package com.callaren.sdk.dialog;

import android.app.Activity;

import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.utils.MetadataHelper;
import com.callaren.sdk.view.login.MrAccountLoginLayout;
import com.callaren.sdk.view.login.MrAccountRegisterLayout;
import com.callaren.sdk.view.login.MrCodeLoginLayout;
import com.callaren.sdk.view.login.MrFindPwdLayout;
import com.callaren.sdk.view.login.MrLoginLayout;
import com.callaren.sdk.view.login.MrPhoneRegisterLayout;
import com.callaren.sdk.view.login.MrTermsLayout;

public class MrLoginDialog extends MrBaseDialog {

    private Activity mAct;
    private MrCallback<ResponseLoginData> mCallback;
    private MrLoginLayout mR2LoginLayout;
    private MrAccountRegisterLayout mR2AccountRegisterLayout;
    private MrTermsLayout mR2TermsLayout;
    private MrFindPwdLayout mR2FindPwdLayout;
    private MrPhoneRegisterLayout mR2PhoneRegisterLayout;
    private MrAccountLoginLayout mR2AccountLoginLayout;
    private MrCodeLoginLayout mrCodeLoginLayout;

    public MrLoginDialog(Activity activity, MrCallback<ResponseLoginData> callback) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.mAct = activity;
        this.mCallback = callback;

        init();
    }

    private void init() {
        // The account login screen is the first screen only when the cached login switch is on and
        // the platform metadata equals one specific value; every other case starts on the general
        // login screen with an empty username.
        if (DataCacheHandler.isLoginOpen()) {
            if (MetadataHelper.getMrPlatform(mAct).equals("tencent")) {
                displayR2AccountLogin();
            } else {
                displayR2Login("");
            }
        } else {
            displayR2Login("");
        }
    }

    public void displayR2Login(String username) {
        if (mR2LoginLayout == null) {
            mR2LoginLayout = new MrLoginLayout(this, mAct);
        }

        // The username is filled in and the password is always cleared before init(); for example,
        // displayR2Login("player1") shows player1 with an empty password field.
        mR2LoginLayout.setPopulatedUsername(username);
        mR2LoginLayout.setPopulatedPassword("");
        mR2LoginLayout.init();
    }

    public void displayR2AccountLogin() {
        if (mR2AccountLoginLayout == null) {
            mR2AccountLoginLayout = new MrAccountLoginLayout(this, mAct);
        }

        mR2AccountLoginLayout.init();
    }

    public void displayR2PhoneRegister() {
        if (mR2PhoneRegisterLayout == null) {
            mR2PhoneRegisterLayout = new MrPhoneRegisterLayout(this, mAct);
        }

        mR2PhoneRegisterLayout.init();
    }

    public void displayR2FindPwd() {
        if (mR2FindPwdLayout == null) {
            mR2FindPwdLayout = new MrFindPwdLayout(this, mAct);
        }

        mR2FindPwdLayout.init();
    }

    public void displayR2AccountRegister() {
        if (mR2AccountRegisterLayout == null) {
            mR2AccountRegisterLayout = new MrAccountRegisterLayout(this, mAct);
        }

        mR2AccountRegisterLayout.init();
    }

    public void displayR2Terms(String flag) {
        if (mR2TermsLayout == null) {
            mR2TermsLayout = new MrTermsLayout(this, mAct);
        }

        // The flag is set before init(), and startUp() runs after it, so the terms screen is built
        // with the requested flag.
        mR2TermsLayout.setFlag(flag);
        mR2TermsLayout.init();
        mR2TermsLayout.startUp();
    }

    public void displayCodeLogin() {
        if (mrCodeLoginLayout == null) {
            mrCodeLoginLayout = new MrCodeLoginLayout(this, mAct);
        }

        mrCodeLoginLayout.init();
    }

    public void callbackOnSuccess(ResponseLoginData data) {
        if (mCallback != null) {
            mCallback.onSuccess(data);
        }
        dismiss();
    }

    public void callbackOnCancel() {
        if (mCallback != null) {
            // Cancellation reaches the caller through onFail with MrConstants.CANCEL_ERROR, so
            // callers see it as a failure.
            mCallback.onFail(MrConstants.CANCEL_ERROR);
        }
        dismiss();
    }

    /**
     * Back does nothing, so only the two callback methods close the dialog.
     */
    @Override
    public void onBackPressed() {
    }

}
