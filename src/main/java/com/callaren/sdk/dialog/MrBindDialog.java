/*
 * Full-screen translucent dialog that takes the user through binding an account. It opens on a
 * warning layout, can switch to the bind form through showBindLayout, and reports the outcome once
 * through the callback before dismissing itself. Each layout is built on first use and reused, and
 * init() runs on every display.
 */
package com.callaren.sdk.dialog;

import android.app.Activity;

import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.response.ResponseBindData;
import com.callaren.sdk.view.login.MrBindLayout;
import com.callaren.sdk.view.login.MrBindWarnLayout;

public class MrBindDialog extends MrBaseDialog {

    private Activity mAct;
    private MrCallback<ResponseBindData> mCallback;
    private MrBindWarnLayout mrBindWarnLayout;
    private MrBindLayout mBindLayout;

    public MrBindDialog(Activity activity, MrCallback<ResponseBindData> callback) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.mAct = activity;
        this.mCallback = callback;
        // The warning layout is the first screen and is shown straight from the constructor.
        showBindWarnLayout();
    }

    private void showBindWarnLayout() {
        if (mrBindWarnLayout == null) {
            mrBindWarnLayout = new MrBindWarnLayout(mAct, this);
        }
        mrBindWarnLayout.init();
    }

    public void showBindLayout() {
        if (mBindLayout == null) {
            mBindLayout = new MrBindLayout(this, mAct);
        }
        mBindLayout.init();
    }

    public void callbackOnSuccess(ResponseBindData data) {
        if (mCallback != null) {
            mCallback.onSuccess(data);
        }
        dismiss();
    }

    public void callbackOnCancel() {
        if (mCallback != null) {
            mCallback.onFail(MrConstants.CANCEL_ERROR);
        }
        dismiss();
    }

    /**
     * Back is swallowed, so the dialog closes only through callbackOnSuccess or callbackOnCancel.
     */
    @Override
    public void onBackPressed() {
    }

    public void setEditPasswordGone() {
        // Does nothing until the bind layout has been shown at least once.
        if (mBindLayout != null) {
            mBindLayout.setEditPasswordGone();
        }
    }
}
