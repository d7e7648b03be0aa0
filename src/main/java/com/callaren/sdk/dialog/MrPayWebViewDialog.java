/*
 * Shows the payment web page for a pay entity and reports success or error to the caller. The
 * layout is built when the dialog's window attaches rather than in the constructor, and it can
 * read the entity through getMrPayEntity. Both outcomes notify the callback, then dismiss the
 * layout, then dismiss the dialog.
 */
package com.callaren.sdk.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.MrPayEntity;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.view.pay.MrPayWebViewLayout;

public class MrPayWebViewDialog extends MrBaseDialog {

    private MrPayEntity mMrPayEntity;
    private Activity mAct;
    private MrCallback<Void> mMrCallback;
    private MrPayWebViewLayout mrPayWebViewLayout;

    public MrPayWebViewDialog(Activity mAct, MrPayEntity mMrPayEntity, MrCallback<Void> mMrCallback) {
        // Uses a light theme with no title bar, unlike the full-screen translucent theme of the
        // other dialogs.
        super(mAct, android.R.style.Theme_Light_NoTitleBar);
        this.mMrPayEntity = mMrPayEntity;
        this.mAct = mAct;
        this.mMrCallback = mMrCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MrLogger.d("MrPayDialog onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        MrLogger.d("MrPayDialog onAttachedToWindow()");
        super.onAttachedToWindow();
        // Runs on every attach: the layout object is reused, but init() runs again each time.
        init();
    }

    private void init() {
        displayPayWebViewLayout();
    }

    public void displayPayWebViewLayout() {
        if (mrPayWebViewLayout == null) {
            mrPayWebViewLayout = new MrPayWebViewLayout(this, mAct);
        }
        mrPayWebViewLayout.init();
    }

    public MrPayEntity getMrPayEntity() {
        return mMrPayEntity;
    }

    public void callbackOnSuccess() {
        if (mMrCallback != null) {
            // Success carries no data, since the callback type is Void.
            mMrCallback.onSuccess(null);
        }
        mrPayWebViewLayout.dismiss();
        dismiss();
    }

    public void callbackOnError(MrError error) {
        if (mMrCallback != null) {
            mMrCallback.onFail(error);
        }
        mrPayWebViewLayout.dismiss();
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Once the layout exists, back goes to its close(); only before that does it report an
        // error with code -1.
        if (mrPayWebViewLayout != null) {
            mrPayWebViewLayout.close();
        } else {
            callbackOnError(new MrError(-1, "取消支付"));
        }
    }

}
