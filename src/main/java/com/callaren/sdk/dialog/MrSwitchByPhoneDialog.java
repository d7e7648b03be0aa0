/*
 * Full-screen translucent dialog that shows a single switch-by-phone layout from its constructor.
 * It reports a login result or a cancellation once through the callback and then dismisses itself.
 * Back presses are ignored, so only those two callbacks close it.
 */
package com.callaren.sdk.dialog;

import android.app.Activity;

import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.view.login.MrSwitchByPhoneLayout;

public class MrSwitchByPhoneDialog extends MrBaseDialog{
    
    private Activity mAct;
    private MrCallback<ResponseLoginData> mCallback;
    private MrSwitchByPhoneLayout mSwitchByPhoneLayout;
    
    public MrSwitchByPhoneDialog(Activity activity,MrCallback<ResponseLoginData> callback) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.mAct = activity;
        this.mCallback = callback;

        init();
    }

    private void init() {
        if(mSwitchByPhoneLayout == null) {
            mSwitchByPhoneLayout = new MrSwitchByPhoneLayout(this, mAct);
        }
        mSwitchByPhoneLayout.init();
    }

    public void callbackOnSuccess(ResponseLoginData data) {
        if (mCallback != null) {
            mCallback.onSuccess(data);
        }
        dismiss();
    }

    public void callbackOnCancel() {
        if (mCallback != null) {
            // Cancellation reaches the caller through onFail with MrConstants.CANCEL_ERROR.
            mCallback.onFail(MrConstants.CANCEL_ERROR);
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
    }
}
